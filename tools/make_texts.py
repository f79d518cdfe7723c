#!/usr/bin/env python3
"""Writes the text sets src/main/resources/0/EN<set>: one text a line, line i = text id i."""
import os

SETS = {
    0: {0: "Select", 1: "Next", 2: "Yes", 3: "Skip", 4: "Menu", 5: "Back", 6: "No", 7: "OK", 8: "Done"},
    1: {
        0: "Enable sound?", 2: "Hold'em", 3: "Quick game", 4: "Career", 5: "Venues", 6: "Help",
        7: "More games", 8: "More games", 9: "More games", 10: "Options", 11: "About", 12: "Exit",
        13: "Delete profile", 14: "Enter your name", 15: "Delete a profile", 17: "Records",
        18: "Chart", 21: "Stats", 27: "Sound", 32: "Rules", 33: "Help", 34: "Tips", 35: "Tips",
        36: "Hand rankings", 38: "", 40: "", 41: "Delete this profile?", 42: "Profile deleted.",
        71: "Paused", 72: "Resume", 75: "Sound", 76: "Help", 77: "Rules", 78: "Exit game",
        79: "On", 80: "Off", 154: "Exit the game?", 155: "Yes", 156: "No",
        158: "Name", 159: "Keys", 160: "Letters", 161: "Digits", 163: "Players", 164: "Blinds",
        170: "Easy", 171: "Hard", 172: "Slow", 173: "Fast", 184: "English", 185: "EN",
        215: "Visit the more-games portal?", 216: "More games", 217: "The portal is not available.",
        249: "Retire", 262: "Press a key", 264: "Please enter a name.", 266: "No records yet.",
        270: "Loading...", 271: "Please wait",
    },
}

root = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "0")
os.makedirs(root, exist_ok=True)
for n, texts in SETS.items():
    lines = [texts.get(i, "").replace("\n", "\\n") for i in range(max(texts) + 1)]
    with open(os.path.join(root, "EN%d" % n), "w", encoding="utf-8") as f:
        f.write("\n".join(lines))
