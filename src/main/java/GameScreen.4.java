public final class GameScreen extends GameCanvas {
   static int savedX;
   static int savedY;
   public static final int[][] entryTable = {{0, 1, 1, 0}, {1, 3, 1, 1, 0, 0, 0, 1}, {2, 1, 1, 2}, {3, 2, 1, 3, 0, 2},
         {4, 1, 1, 4}, {5, 2, 0, 3, 0, 4}, {6, 2, 1, 5, 0, 5}};
   static Sprite[] effectSprites;
   static Sprite[] menuSprites;
   static Sprite[] panelSprites;
   public boolean soundOn;
   public int selectedIndex;
   public boolean enabled;
   public StringBuffer textBuffer;
   public byte mode;
   public int[] counters;
   public int command;
   public byte subState;
   public byte auxState;
   public Board board;
   public int itemCount;
   public int total;
   public Level level;
   public byte[] dataBytes;
   public long timeStamp;
   public boolean active;
   public int counter;
   public boolean redraw;
   public boolean advanceRequested;
   public int autoTimer;
   public boolean hasSave;
   public boolean busy;
   static boolean loaded;
   static int tickCount;
   public int originX;
   public int originY;
   public int[] xPoints;
   public int[] yPoints;
   public int scrollX;
   public int scrollY;
   public int frame;
   public static GameScreen instance;
   public byte[] saveData2;
   public int dataLength;
   public static boolean exiting;
   static int holdTicks2;
   int[] bufferB;
   int cellX;
   int cellY;
   int cardCount;
   int fadeAlpha;
   String[] labels;
   int[][] bitTable;
   int bitRow;
   static int lastKey;
   static int lookupIndex;
   int cursorColumn;
   int cursorRow;
   int baseLine;
   static int cycleA = 0;
   static int cycleB = 0;
   static String currentLang;

   private void loadEntry(int row, String str, byte mode) {
      setEntryName(str, row);
      bitRow = row;
      resetEntry();
      // bit 24 of column 0 holds the entry's mode flag
      bitTable[bitRow][0] = bitTable[bitRow][0] & 16777215 | (mode & 1) << 24;
      // The save data is rebuilt after the name and flag change so the stored copy matches the
      // table row.
      buildSaveData();
   }

   /**
    * Clears the current row: all 28 columns become zero, then bit 8 of column 0 is set, the five
    * history slots in columns 23 to 27 become -1 (unused), and columns 5, 11 and 17 are zeroed.
    * Requires bitRow to be a valid row, not -1.
    */
   private void resetEntry() {
      for(int i = 0; i < 28; ++i) {
         bitTable[bitRow][i] = 0;
      }

      bitTable[bitRow][1] = 0;
      bitTable[bitRow][2] = 0;
      // This runs after the zeroing loop, so the flag survives it; the mode flag in bit 24 is gone
      // at this point and must be set again by the caller.
      bitTable[bitRow][0] |= 256;
      int i;
      // Slots start as -1 rather than 0 because getSlotValue treats -1 as the end of the history
      // and stops drawing there.
      for(i = 0; i < 5; ++i) {
         bitTable[bitRow][23 + i] = -1;
      }

      for(i = 0; i < 3; ++i) {
         bitTable[bitRow][5 + 6 * i] = 0;
      }

   }

   private void setEntryName(String name, int index) {
      labels[index] = name;
   }

   private String getEntryName(int index) {
      return labels[index];
   }

   /**
    * Returns -1 when no row is selected and 0 for a column outside 0 to 27, so callers cannot tell
    * an out-of-range column from a stored zero.
    */
   private int getEntryValue(int column) {
      int value = 0;
      if (bitRow == -1) {
         return -1;
      } else {
         if (column >= 0 && column < 28) {
            value = bitTable[bitRow][column];
         }

         return value;
      }
   }

   /**
    * Writes are ignored when no row is selected or the column is outside 0 to 27.
    */
   private void setEntryValue(int column, int value) {
      if (bitRow != -1) {
         if (column >= 0 && column < 28) {
            bitTable[bitRow][column] = value;
         }

      }
   }

   /**
    * Reads one half of history slot index (0 to 4). Returns 0 whenever counters[4] is zero, -1 for
    * an unused slot or an index outside 0 to 4, otherwise the 16-bit half asked for.
    */
   private int getSlotValue(int index, boolean low) {
      byte none = -1;
      // The slot is read before the index range check below, so an index outside 0 to 4 can go
      // past the row's columns when counters[4] is non-zero.
      if (counters[4] == 0) {
         return 0;
      } else if (bitTable[bitRow][23 + index] == -1) {
         return -1;
      } else {
         int result = none;
         if (index >= 0) {
            result = none;
            if (index < 5) {
               if (low) {
                  result = bitTable[bitRow][23 + index] & '\uffff';
               } else {
                  // Masking before the shift keeps the top half signed; a stored high value of
                  // 0xFFFF comes back as -1 and reads as an unused slot.
                  result = (bitTable[bitRow][23 + index] & -65536) >> 16;
               }
            }
         }

         return result;
      }
   }

   /**
    * Packs value into the low 16 bits and high into the top 16 bits; for example value 40 and high
    * 75 give 75 * 65536 + 40 = 4915240.
    */
   private void pushSlot(int value, int high) {
      int count = bitTable[bitRow][2];
      // Column 2 counts pushes and keeps growing past 5; only values below 5 pick a free slot
      // directly.
      if (count < 5) {
         bitTable[bitRow][23 + count] = value & '\uffff' | (high & '\uffff') << 16;
      } else {
         // all slots used: shift the history and drop the oldest value
         value = value & '\uffff' | (high & '\uffff') << 16;

         // Walking from slot 4 down puts the new value in slot 4 and moves each older value one
         // slot lower, so slot 0 loses its value.
         for(int i = 4; i >= 0; --i) {
            int old = bitTable[bitRow][23 + i];
            bitTable[bitRow][23 + i] = value;
            value = old;
         }
      }

      ++bitTable[bitRow][2];
   }

   /**
    * A slot holding -1 counts as used here, so right after resetEntry this returns false.
    */
   private boolean slotsEmpty() {
      for(int i = 0; i < 5; ++i) {
         if (bitTable[bitRow][23 + i] != 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Clearing the selected row also deselects it, leaving bitRow at -1 for the getEntryValue and
    * setEntryValue guards.
    */
   private void clearEntry(int index) {
      if (index == bitRow) {
         resetEntry();
         bitRow = -1;
      }

      labels[index] = "";
      if (hasSaveData()) {
         // Offset 384 holds a row number and offset 374 a flag; byte 368 is zeroed only when that
         // row is the one being cleared and the flag is 1.
         if (saveData2[384] == index && saveData2[374] == 1) {
            saveData2[368] = 0;
         }
      }

      buildSaveData();
   }

   /**
    * The blink test switches the text style between 0 and 3 every 500 ms.
    */
   private void showNotice() throws Exception {
      int style = 0;
      if (GraphicsUtil.tickBlink(500)) {
         style = 3;
      }

      drawTextSized(panelSprites[1], style, getText(266), screenWidth() >> 1, screenHeight() >> 1, screenWidth(), screenHeight(), 0, 3);
   }

   private void drawChart() throws Exception {
      // The chart top sits a third of the screen down plus 10 pixels; the plot is half the screen
      // high and split into ten bands.
      int colGap = screenHeight() / 3 + 10;
      // Without a full redraw only the notice is drawn again, which keeps it blinking; the chart
      // is then left as it was.
      if (!redraw) {
         // With one push or none there are not two points to join, so the notice is shown in place
         // of the chart.
         if (bitTable[bitRow][2] <= 1) {
            showNotice();
         }

      } else {
         // Each column is a sixth of the screen width; for a 240-pixel screen the five points fall
         // at x = 40, 80, 120, 160 and 200.
         int height = screenWidth() / 6;
         int chartHeight = screenHeight() >> 1;
         int tick = chartHeight / 10;
         drawBackdrop();
         drawMessages();
         drawFooter();
         if (bitTable[bitRow][2] <= 1) {
            showNotice();
            redraw = false;
         } else {
            drawText(panelSprites[1], 3, getText(265), panelSprites[1].getHeight(), panelSprites[2].getHeight() + panelSprites[1].getHeight() + panelSprites[1].getSpacing() - 2, 20);
            setColor(3355443);

            int i;
            for(i = 1; i < 5; ++i) {
               drawLine(height + i * height, colGap + chartHeight, height + i * height, colGap);
            }

            int prevX = -1;
            int prevY = -1;
            int spareX = 0;
            int spareY = 0;
            setColor(65280);

            int x;
            int y;
            // green line from the low halves of the slots
            for(i = 0; i < 5 && getSlotValue(i, true) != -1; ++i) {
               x = height + i * height;
               // Values are read as percentages of the plot height; on a 320-pixel screen 50 maps
               // to 116 + 160 - 80 = 196.
               y = colGap + chartHeight - chartHeight * getSlotValue(i, true) / 100;
               // The first point has no previous point, so only the later points draw segments.
               if (prevX != -1 && prevY != -1 && x != -1 && y != -1) {
                  drawLine(prevX, prevY, x, y);
               }

               prevX = x;
               prevY = y;
            }

            int lastX = -1;
            int lastY = -1;
            setColor(16711680);

            // red line from the high halves, drawn one pixel higher
            for(int slot = 0; slot < 5 && getSlotValue(slot, false) != -1; ++slot) {
               x = height + slot * height;
               y = colGap + chartHeight - chartHeight * getSlotValue(slot, false) / 100 - 1;
               if (lastX != -1 && lastY != -1 && x != -1 && y != -1) {
                  drawLine(lastX, lastY, x, y);
               }

               lastX = x;
               lastY = y;
            }

            setColor(16777215);
            drawText(panelSprites[1], 0, getText(196), height - (height >> 2) + 5, colGap - tick, 3);

            // Eleven ticks labelled 10 at the top down to 0 at the bottom, one every tenth of the
            // plot height.
            for(x = 0; x <= 10; ++x) {
               drawLine(height, colGap + x * tick, height - (height >> 3), colGap + x * tick);
               drawText(panelSprites[1], 0, (new StringBuffer()).append("").append(10 - x).toString(), height - (height >> 2), colGap + x * tick, 10);
            }

            drawText(panelSprites[1], 0, getText(195), screenWidth() - height, colGap + chartHeight + tick, 3);
            drawLine(height, colGap + chartHeight, screenWidth() - height, colGap + chartHeight);
            drawLine(height, colGap + chartHeight, height, colGap);
            setColor(65280);
            drawText(panelSprites[1], 0, getText(193), screenWidth() - height + 0, colGap - height + 7, 10);
            drawLine(screenWidth() - (height >> 1) + 0, colGap - height + 7, screenWidth() - height + 0, colGap - height + 7);
            setColor(16711680);
            drawText(panelSprites[1], 0, getText(194), screenWidth() - height + 0, colGap - (height >> 1) + 7, 10);
            drawLine(screenWidth() - (height >> 1) + 0, colGap - (height >> 1) + 7, screenWidth() - height + 0, colGap - (height >> 1) + 7);
            redraw = false;
         }
      }
   }

   /**
    * Moves the selection up on keys 1 or 8 and down on keys 2 or 14, wrapping at both ends.
    */
   private void moveSelection() {
      if (cardCount > 1) {
         if (lastKey == 1 || lastKey == 8) {
            if (cellY > 0) {
               --cellY;
            } else {
               cellY = cardCount - 1;
            }

            redraw = true;
            if (command == 30 || command == 32) {
               return;
            }

            // Entries with no text, of types 2, 3 or 7, or of kind 5 while saving is off, are
            // skipped by calling again; if every entry is skippable this never stops recursing.
            if (scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][1] == -1 || scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][3] == 2 || scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][3] == 7 || scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][3] == 3 || !SaveStore.isEnabled() && scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][0] == 5) {
               moveSelection();
            }
         }

         if (lastKey == 2 || lastKey == 14) {
            if (cellY < cardCount - 1) {
               ++cellY;
            } else {
               cellY = 0;
            }

            redraw = true;
            if (command == 30 || command == 32) {
               return;
            }

            if (scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][1] == -1 || scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][3] == 2 || scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][3] == 7 || scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][3] == 3 || !SaveStore.isEnabled() && scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][0] == 5) {
               moveSelection();
            }
         }

         // After a move the message lines follow the newly selected entry; type 6 entries pick
         // message 7 only when some text has been typed.
         if (redraw) {
            if (command == 30) {
               return;
            }

            if (cellY < cardCount && scriptTable[scriptTable[bufferB[cellX]][6 + cellY]][3] == 6) {
               if (textBuffer.length() > 0) {
                  setMessages(7, scriptTable[bufferB[cellX]][5]);
               } else {
                  setMessages(-1, scriptTable[bufferB[cellX]][5]);
               }
            } else if (!exiting) {
               setMessages(scriptTable[bufferB[cellX]][4], scriptTable[bufferB[cellX]][5]);
            }
         }
      }

   }

   /**
    * Builds the label for script entry index from its kind in column 0; kinds 10 to 12 show the
    * names of rows 0 to 2.
    */
   private String describeEntry(int index) {
      String text;
      switch(scriptTable[index][0]) {
      case 4:
         if (slotsEmpty()) {
            text = getText(19);
         } else {
            text = getText(20);
         }
         break;
      case 6:
         if (counters[5] != 0) {
            text = getText(168);
         } else {
            text = getText(167);
         }
         break;
      case 10:
      case 11:
      case 12:
         text = getEntryName(scriptTable[index][0] - 10);
         // An empty or missing name falls back to text 14.
         if (text == null || text.length() == 0) {
            text = getText(14);
         }
         break;
      case 13:
         if (scriptTable[index][3] == 3) {
            text = getText(95 + lookupIndex);
         } else {
            text = (new StringBuffer()).append(getText(37)).append(lookupIndex + 1).append("/").append(22).toString();
         }
         break;
      case 14:
         if (command == 8) {
            if (scriptTable[index][3] == 3) {
               text = getText(82 + lookupIndex);
            } else {
               text = (new StringBuffer()).append(getText(39)).append(lookupIndex + 1).append("/").append(10).toString();
            }
         } else if (scriptTable[index][3] == 3) {
            text = getText(43 + lookupIndex);
         } else {
            text = (new StringBuffer()).append(getText(39)).append(lookupIndex + 1).append("/").append(35).toString();
         }
         break;
      case 16:
         text = getEntryName(lookupIndex);
         // Unlike kinds 10 to 12, a null name here is not checked and would throw.
         if (text.length() == 0) {
            text = (new StringBuffer()).append(getText(16)).append(" ").append(lookupIndex + 1).toString();
         }
         break;
      case 23:
         text = "(LEVEL INFO)";
         break;
      case 24:
         text = formatPrice(getEntryValue(1));
         break;
      case 25:
         text = formatPrice(getEntryValue(3));
         break;
      case 26:
         text = formatPrice(getEntryValue(4));
         break;
      case 35:
         if (counters[5] == 1) {
            text = (new StringBuffer()).append(getText(220)).append(baseLine).toString();
         } else {
            text = "";
         }
         break;
      case 36:
         text = (new StringBuffer()).append(getText(221)).append(" ").append(formatPrice(stageTable[counters[6]][4])).toString();
         break;
      case 37:
         text = (new StringBuffer()).append(getText(222)).append(" ").append(formatPrice(stageTable[counters[6]][5])).toString();
         break;
      case 38:
         if (GameCanvas.gameState != 16) {
            text = (new StringBuffer()).append(getText(223)).append(" ").append(formatPrice(bitTable[bitRow][1])).toString();
         } else {
            text = (new StringBuffer()).append(getText(223)).append(" ").append(formatPrice(bitTable[bitRow][1])).toString();
         }
         break;
      default:
         text = "(DYNAMIC ENTRY)";
      }

      return text;
   }

   private String describeEntryTag(int index) {
      String text;
      switch(scriptTable[index][0]) {
      case 6:
         if (counters[5] != 0) {
            text = (new StringBuffer()).append(" <").append(getText(175 + counters[3])).append("> ").toString();
         } else {
            text = (new StringBuffer()).append(" <").append(getText(177 + counters[7])).append("> ").toString();
         }
         break;
      case 35:
         text = (new StringBuffer()).append(" < ").append(formatPrice(baseLine)).append(" >").toString();
         break;
      default:
         text = " <(TBD)> ";
      }

      return text;
   }

   /**
    * Changes the value of the selected entry for left and right keys, by kind.
    */
   private void handleKeyEntry(int index) {
      switch(scriptTable[index][0]) {
      case 6:
         if (lastKey >= 0) {
            if (counters[5] != 0) {
               rotateSlot(3, 2);
            } else {
               rotateSlot(7, 3);
            }
         }
         break;
      case 16:
         if (lastKey != 3 && lastKey != 10) {
            if (lastKey == 4 || lastKey == 12) {
               // Adding 3 before the modulo keeps the index in 0 to 2; from 2 this goes to 0, and
               // on the left key from 0 the value goes to 2.
               lookupIndex = (lookupIndex + 3 + 1) % 3;
               redraw = true;
               return;
            }
         } else {
            lookupIndex = (lookupIndex + 3 - 1) % 3;
            redraw = true;
            Button.play(0, 17, 1, soundOn ? 100 : 0, 0);
         }
         break;
      case 35: {
         int maxLevel = stageTable[counters[6]][4];
         int price = stageTable[counters[6]][5];
         // holdTicks2 counts frames while any left or right key stays down; a negative value stops
         // both counting and stepping.
         if ((isKeyHeld(3) || isKeyHeld(10) || isKeyHeld(4) || isKeyHeld(12)) && holdTicks2 >= 0) {
            ++holdTicks2;
         }

         // the step grows the longer a key is held
         int base;
         // The step doubles at 10, 20, 40 and 80 frames held: with a base of 5 it goes 5, 10, 20,
         // 40, then 80.
         if (holdTicks2 < 10) {
            base = stageTable[counters[6]][7];
         } else if (holdTicks2 < 20) {
            base = stageTable[counters[6]][7] << 1;
         } else if (holdTicks2 < 40) {
            base = stageTable[counters[6]][7] << 2;
         } else if (holdTicks2 < 80) {
            base = stageTable[counters[6]][7] << 3;
         } else {
            base = stageTable[counters[6]][7] << 4;
         }

         // The upper bound is the lower of the stage price and column 1 of the row, so the value
         // never goes above what the row holds.
         if (price > bitTable[bitRow][1]) {
            price = bitTable[bitRow][1];
         }

         // A held key repeats every fourth frame; a negative hold count is taken here as a fresh
         // press, which also starts the acceleration over.
         if ((keyHoldTicks[3] != 0 && (keyHoldTicks[3] < 0 || (keyHoldTicks[3] & 3) == 0) || keyHoldTicks[10] != 0 && (keyHoldTicks[10] < 0 || (keyHoldTicks[10] & 3) == 0)) && holdTicks2 >= 0) {
            if (keyHoldTicks[3] < 0 || keyHoldTicks[10] < 0) {
               holdTicks2 = 0;
            }

            baseLine -= base;
            if (baseLine < maxLevel) {
               baseLine = maxLevel;
            }

            redraw = true;
         } else if ((keyHoldTicks[4] != 0 && (keyHoldTicks[4] < 0 || (keyHoldTicks[4] & 3) == 0) || keyHoldTicks[12] != 0 && (keyHoldTicks[12] < 0 || (keyHoldTicks[12] & 3) == 0)) && holdTicks2 >= 0) {
            if (keyHoldTicks[4] < 0 || keyHoldTicks[12] < 0) {
               holdTicks2 = 0;
            }

            baseLine += base;
            if (baseLine > price) {
               baseLine = price;
            }

            redraw = true;
         }

         // Letting go of any of the four keys ends the acceleration.
         if (isKeyReleased(3) || isKeyReleased(10) || isKeyReleased(4) || isKeyReleased(12)) {
            holdTicks2 = 0;
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Handles the last key on the current menu: key 18 cycles pages on kind 3 screens, key 19 goes
    * back one level, and keys 18, 5 and 11 select while cellX is below 10.
    */
   private void processInput() throws Exception {
      if (lastKey >= 0) {
         if (lastKey == 18 && scriptTable[bufferB[cellX]][0] == 3) {
            if (cycleA < cycleB - 1) {
               ++cycleA;
            } else {
               cycleA = 0;
            }
         } else if (lastKey != 18 && lastKey != 5 && lastKey != 11 || cellX >= 10) {
            if (lastKey == 19) {
               if (command == 35 && GameCanvas.gameState == 16) {
                  return;
               }

               if (cellX > 0 && scriptTable[bufferB[cellX]][5] != -1) {
                  if (scriptTable[bufferB[cellX]][0] == 2) {
                     GameCanvas.saveSetting(currentLang, 1);
                  }

                  if (scriptTable[bufferB[cellX]][0] == 19) {
                     GameCanvas.saveSetting(currentLang, 2);
                  }

                  if (scriptTable[bufferB[cellX]][0] == 3) {
                     System.out.println("Back from aboutt");
                     autoTimer = -1;
                  }

                  // cellX is the depth in bufferB, so stepping back reopens the script one level
                  // up.
                  --cellX;
                  // Going back to script 48 shows one of two prompts again, depending on whether
                  // the stored flag at 374 matches counters[4] and, for flag 1, whether the stored
                  // row is the current one.
                  if (scriptTable[bufferB[cellX]][2] == -1 && bufferB[cellX] == 48) {
                     if (saveData2[374] == counters[4]) {
                        if (counters[4] == 1 && saveData2[384] != bitRow) {
                           setPrompt(268, 269, 267);
                           redraw = true;
                           advanceRequested = true;
                           return;
                        }

                        setPrompt(251, 156, 155);
                     } else {
                        setPrompt(268, 269, 267);
                     }

                     redraw = true;
                     advanceRequested = true;
                  }

                  openScript(bufferB[cellX]);
                  redraw = true;
               } else if (cellX == 0 && busy) {
                  autoTimer = 10;
                  setMessages(cursorColumn, cursorRow);
                  busy = false;
                  redraw = true;
               }

               lookupIndex = 0;
            }
         } else {
            // No card under the cursor: only commands 40 and 34 act, all others ignore the key.
            if (cardCount == 0 || cardCount <= cellY) {
               if (command == 40) {
                  if (!SaveStore.isEnabled()) {
                     cellX = 7;
                     openScript(cellX);
                     openMenu();
                     menuSprites[6] = null;
                  } else {
                     resetTo(73);
                  }

                  redraw = true;
                  return;
               }

               if (command == 34) {
                  menuSprites[6] = null;
                  unload();
               }

               return;
            }

            short nextIndex;
            if (command == 4) {
               if (selectedIndex == 0) {
                  // Selection 0 opens script 44 or 46 by fadeAlpha; other selections index
                  // entryTable rows from 0.
                  nextIndex = fadeAlpha == 0 ? (short)44 : 46;
               } else {
                  counters[0] = selectedIndex - 1;
                  if (counters[4] != 0) {
                     // Each entryTable row holds a pair of values per fadeAlpha value after its
                     // first two columns; for row {3, 2, 1, 3, 0, 2} with fadeAlpha 1 this gives
                     // counters[5] = 0 and counters[6] = 2.
                     counters[5] = entryTable[counters[0]][2 + (fadeAlpha << 1)];
                     counters[6] = entryTable[counters[0]][2 + (fadeAlpha << 1) + 1];
                     if (counters[5] == 1) {
                        // A price above column 1 of the row is refused with text 225, except unit
                        // 0, which still starts at its own price.
                        if (unitTable[counters[6]][5] > bitTable[bitRow][1]) {
                           if (counters[6] == 0) {
                              baseLine = unitTable[counters[6]][5];
                              checkResume();
                              setState(12);
                              return;
                           }

                           setCursor(savedX, savedY);
                           setMessages(1, -1);
                           showMessage(getText(225), false);
                           redraw = true;
                           return;
                        }

                        int spent = 0;
                        baseLine = unitTable[counters[6]][5];
                        checkResume();
                        // The price is taken from column 1 only when no saved game is being
                        // resumed.
                        if (!hasSave) {
                           setEntryValue(1, getEntryValue(1) - baseLine);
                        }

                        setState(12);
                        return;
                     }

                     if (stageTable[counters[6]][4] > bitTable[bitRow][1]) {
                        setCursor(savedX, savedY);
                        setMessages(1, -1);
                        showMessage(getText(225), false);
                        redraw = true;
                        return;
                     }

                     nextIndex = 77;
                     baseLine = stageTable[counters[6]][4];
                  } else {
                     setState(12);
                     return;
                  }
               }
            } else {
               if (command == 35) {
                  // In state 16 the chosen amount is committed: it is added to itemCount, applied
                  // to the level and taken from column 1 before the board starts.
                  if (GameCanvas.gameState == 16) {
                     GameCanvas.saveSetting(currentLang, 2);
                     busy = false;
                     itemCount += baseLine;
                     level.apply(baseLine);
                     level.update();
                     level.state = 1;
                     setEntryValue(1, getEntryValue(1) - baseLine);
                     board.setLevel(level, 0);
                     board.start();
                     subState = -1;
                     setMessages(4, -1);
                     changePhase((byte)1);
                     redraw = false;
                     return;
                  }

                  checkResume();
                  setState(12);
                  return;
               }

               if (command == 34) {
                  nextIndex = 74;
               } else {
                  nextIndex = scriptTable[bufferB[cellX]][6 + cellY];
               }
            }

            switch(scriptTable[nextIndex][3]) {
            case 0:
            case 5:
            case 8:
               switch(scriptTable[nextIndex][0]) {
               case -1:
                  Button.stopAll();
                  if (GameCanvas.gameState != 16) {
                     setPrompt(154, 155, 156);
                  } else {
                     setPrompt(81, 85, 86);
                  }
                  break;
               case 5:
                  unload();
                  return;
               case 10:
               case 11:
               case 12:
                  int slot = scriptTable[nextIndex][0] - 10;
                  if (hasSaveData()) {
                     // A row with save data prompts again before loading; prompt 251 is used only
                     // when the row is the stored one and the flag at 374 is 1, both lead to
                     // script 48.
                     if (saveData2[374] == 1 && slot == saveData2[384]) {
                        bitRow = slot;
                        setPrompt(251, 156, 155);
                        nextIndex = 48;
                     } else {
                        bitRow = slot;
                        setPrompt(268, 269, 267);
                        nextIndex = 48;
                     }
                  }

                  counters[4] = 1;
                  break;
               case 15:
                  setPrompt(153, 155, 156);
                  break;
               case 16:
                  String entryName = getEntryName(lookupIndex);
                  if (entryName.length() != 0) {
                     setPrompt(42, 155, 156);
                     break;
                  }

                  setCursor(savedX, savedY);
                  setMessages(1, -1);
                  showMessage(getText(197), false);
                  return;
               case 20:
                  setPrompt(84, 85, 86);
                  break;
               case 41:
                  setPrompt(248, 85, 86);
                  break;
               default:
                  if (nextIndex == 1 || nextIndex == 3) {
                     counters[4] = 0;
                     if (hasSaveData()) {
                        if (saveData2[374] == 0 && nextIndex == 1) {
                           setPrompt(251, 156, 155);
                           nextIndex = 48;
                        } else {
                           setPrompt(268, 269, 267);
                           nextIndex = 48;
                        }
                     }

                     counters[5] = 1;
                     counters[3] = 1;
                     counters[1] = 0;
                  }
               }

               runScript(nextIndex);
               redraw = true;
               return;
            case 4:
               if (scriptTable[nextIndex][0] == 13) {
                  // Adding the count before the modulo keeps these indexes within 0 to 21, 0 to 9
                  // or 0 to 34, wrapping to 0 after the last.
                  lookupIndex = (lookupIndex + 22 + 1) % 22;
               } else if (scriptTable[nextIndex][0] == 14) {
                  if (command == 8) {
                     lookupIndex = (lookupIndex + 10 + 1) % 10;
                  } else {
                     lookupIndex = (lookupIndex + 35 + 1) % 35;
                  }
               }

               redraw = true;
               return;
            default:
               if (scriptTable[nextIndex][3] == 1 && (scriptTable[nextIndex][1] == 15 || scriptTable[nextIndex][1] == 185)) {
                  runScript(nextIndex);
                  redraw = true;
                  return;
               }

               if (scriptTable[nextIndex][0] == 6) {
                  counters[4] = 0;
                  redraw = true;
                  runScript(39);
                  return;
               }

               if (scriptTable[nextIndex][0] == 32) {
                  counters[0] = selectedIndex - 1;
                  runScript(nextIndex);
                  redraw = true;
                  return;
               }

               if (scriptTable[nextIndex][0] == 5) {
                  unload();
                  return;
               }

               if (scriptTable[nextIndex][0] == 35) {
                  runScript(nextIndex);
                  redraw = true;
                  return;
               }

               if (scriptTable[nextIndex][3] == 6) {
                  // A type 6 entry with nothing typed does nothing; with text it names the current
                  // row, keeping mode in bit 24.
                  if (textBuffer.length() > 0) {
                     loadEntry(bitRow, textBuffer.toString(), mode);
                     openScript(39);
                     redraw = true;
                     return;
                  }
               } else if (scriptTable[nextIndex][3] == 1 && (scriptTable[nextIndex][1] == 271 || scriptTable[nextIndex][1] == 185)) {
                  command = 17;
                  return;
               }
            }
         }
      }

   }
}
