#!/usr/bin/env python3
"""Writes the text sets src/main/resources/0/EN<set>: one text a line, line i = text id i.

Sets: 0 soft-key labels (boot), 1 menus, 2 the table (in game, pause menu), 3 rules pages,
4 loading screen and portal notice, 5 end of the credits. Texts read through formatMessage take
%-tokens (%S/%B blinds, %h player, %w hand, %7/%8 record amounts, %v version): no other '%' there.
"""
import os


def seq(d, start, texts):
    for i, t in enumerate(texts):
        assert start + i not in d, start + i
        d[start + i] = t
    return d


# set 0: softKeyLabels, the soft-key labels (0 never drawn, 4 drawn as an icon)
S0 = seq({}, 0, ["Select", "OK", "Skip", "Next", "Menu", "Back", "Exit", "Done", "More"])

# ---- set 1: menus ----
S1 = {
    0: "Enable sound?", 3: "Quick game", 4: "Career", 5: "Game setup", 6: "Options",
    7: "More games", 8: "More games", 9: "Get more games", 10: "Help", 11: "About", 12: "Exit",
    13: "Choose a profile", 14: "Create profile", 15: "Delete profile", 16: "Empty slot",
    17: "Records", 18: "Chart", 19: "Start career", 20: "Continue career", 21: "Main menu",
    22: "Best hand", 23: "Biggest pot won: $%7", 24: "Biggest loss: $%8",
    25: "Bankroll", 26: "Venue", 27: "Sound", 30: "On", 31: "Off",
    32: "Rules", 33: "Hand rankings", 34: "Poker tips", 35: "Game tips", 36: "Glossary",
    37: "Term ", 38: "Next", 39: "Tip ", 40: "Next",
    41: "Pick a profile", 42: "Delete this profile? Its bankroll and records will be lost.",
    117: "Hand rankings",
    146: "HOLD'EM", 147: "Texas Hold'em poker for your phone.",
    148: "Design and programming:\nThe Hold'em team", 149: "Graphics:\nThe Hold'em team",
    150: "Sound:\nThe Hold'em team", 151: "Testing:\nThe Hold'em team",
    152: "All characters and places in this game are fictional.",
    153: "Save and return to the main menu?", 154: "Do you really want to exit the game?",
    155: "Yes", 156: "No", 158: "Enter your name:", 159: "Avatar", 160: "Man", 161: "Woman",
    163: "Game", 164: "Stakes", 167: "Blinds", 168: "Speed",
    170: "Cash game", 171: "Tournament", 172: "Low", 173: "Medium", 174: "High",
    175: "Normal", 176: "Turbo", 177: "$10/$20", 178: "$50/$100", 179: "$100/$200",
    184: "English", 185: "Language",
    193: "Flops seen", 194: "Aggression", 195: "Games", 196: "x10%",
    197: "This slot is empty.", 198: "No record yet", 199: "Statistics",
    202: "Best hand this game", 203: "Biggest pot won: $%7", 204: "Biggest loss: $%8",
    205: "Hands played", 206: "Flops seen", 207: "Hands won", 208: "Flopped a pair",
    209: "Flopped nothing", 210: "Flopped two pair+",
    215: "You won the championship final! You are the Hold'em champion.",
    216: "Congratulations!", 217: "Want more? Discover more great games now!",
    218: "Buy-in", 219: "Use left and right to set your buy-in, then press OK.",
    220: "Buy-in: $", 221: "Minimum:", 222: "Maximum:", 223: "Your bankroll:",
    224: "Choose how many chips to bring to the table.",
    225: "You can't afford the buy-in here yet.", 226: "New venue unlocked:", 228: "Info",
    241: "Buy-in", 242: "Prize", 250: "Your records",
    251: "Resume your saved game?", 262: "Press any key",
    263: "Start a new game? Your saved game will be lost.", 264: "Please enter a name.",
    265: "Your last 5 games",
    266: "Play at least two career games to see your chart.",
    267: "Cancel", 268: "Another game is saved. A new game will replace it.", 269: "New game",
    270: "Loading...", 271: "Please wait",
}
seq(S1, 43, [  # poker tips, "Tip n/35"; also loading tips
    "Play fewer hands, but play them hard. Folding is not losing.",
    "Position matters: acting last lets you see what the others do first.",
    "In early position, play only strong hands such as big pairs and A-K.",
    "On the button you can play more hands, since you act last after the flop.",
    "Pocket aces are the best start, but they can still lose. Raise to thin the field.",
    "Suited cards make a flush only rarely. Don't overvalue them.",
    "Small pairs are worth a cheap call: hitting three of a kind can win a big pot.",
    "Your kicker matters. A-2 against A-K is usually beaten.",
    "If you would not call a raise with a hand, think twice before raising with it.",
    "A raise can win the pot at once. A call never does.",
    "Bluff less against players who call everything.",
    "A bluff works best when your bets tell a believable story.",
    "Bet for value when a worse hand is likely to call.",
    "Watch how each opponent bets. Patterns reveal a lot.",
    "A sudden big raise from a quiet player usually means a strong hand.",
    "Count your outs: the cards that can still make your hand.",
    "With 8 outs after the flop, you hit by the river about one time in three.",
    "Compare the price of a call with the size of the pot before chasing a draw.",
    "Don't chase a draw when the bet is big compared to the pot.",
    "A paired board makes a full house possible. Be careful with a flush or straight.",
    "Three cards of one suit on the board? Someone may hold a flush.",
    "Top pair is good, but not the best hand. Slow down when the betting heats up.",
    "Check for a free card when you are drawing, but don't give free cards away.",
    "Slow-playing a monster can pay off, but don't let draws catch up cheaply.",
    "In a tournament, survival matters. Avoid big risks early on.",
    "As the blinds rise, short stacks must go all-in. Call them with good hands.",
    "With fewer than 10 big blinds, going all-in beats a small raise.",
    "Near the prize places, careful players fold a lot. Steal their blinds.",
    "Heads-up, almost any ace or king is worth playing.",
    "In cash games the blinds never rise, so you can wait for good hands.",
    "Bring enough chips to play well, but never risk your whole bankroll.",
    "Anger costs chips. After a bad beat, take a breath before the next hand.",
    "Don't call just because you have already put chips in the pot.",
    "Your stack and the blinds decide how much you can risk. Watch both.",
    "When in doubt, fold. There is always another hand.",
])
seq(S1, 82, [  # game tips, "Tip n/10"; also loading tips
    "Hold 5 to look at your two cards.",
    "Up goes all-in, left checks or calls, right bets or raises, down folds.",
    "When raising, press left and right to set the amount. Hold the key to go faster.",
    "When raising, press up to bet the size of the pot, then press 5 to confirm.",
    "Your career bankroll carries over from game to game. Don't risk it all at once!",
    "Win events in your career to open new venues.",
    "In a cash game you can leave the table at any time and keep your chips.",
    "Your records and your chart are on the first spot of the venue map.",
    "Press the right soft key to speed through the other players' turns.",
    "The game saves every few hands, so you can resume it later.",
])
seq(S1, 95, [  # glossary, "Term n/22"
    "Blinds: forced bets put in by the two players left of the dealer before the deal.",
    "Small blind: the smaller forced bet, posted by the player left of the dealer.",
    "Big blind: the bigger forced bet, posted two seats left of the dealer.",
    "Dealer button: marks the dealer. It moves one seat to the left after each hand.",
    "Hole cards: your two private cards, dealt face down.",
    "Community cards: the five cards dealt face up in the middle, for everyone to use.",
    "Flop: the first three community cards.",
    "Turn: the fourth community card.",
    "River: the fifth and last community card.",
    "Showdown: the players left in the hand show their cards. The best hand wins.",
    "Check: pass without betting, when nobody has bet yet.",
    "Call: match the current bet.",
    "Raise: increase the current bet. The others must match it to stay in.",
    "Fold: give up your hand and the chips you have put in the pot.",
    "All-in: bet every chip you have left.",
    "Pot: the chips bet in a hand. The best hand wins them.",
    "Side pot: a separate pot for bets that an all-in player cannot match.",
    "Kicker: a side card that breaks a tie between equal hands.",
    "Nuts: the best possible hand with the cards on the board.",
    "Outs: the unseen cards that would improve your hand.",
    "Bluff: a bet with a weak hand, to make better hands fold.",
    "Buy-in: the chips you pay to enter a tournament or to sit at a cash table.",
])
HANDS = ["Royal flush", "Straight flush", "Four of a kind", "Full house", "Flush", "Straight",
         "Three of a kind", "Two pair", "Pair", "High card"]  # 118 + (10 - key)
seq(S1, 118, HANDS)
seq(S1, 128, [
    "A, K, Q, J and 10, all of one suit. The best hand in poker.",
    "Five cards in sequence, all of one suit, like 5-6-7-8-9 of hearts.",
    "Four cards of the same rank, like four queens.",
    "Three of a kind plus a pair, like three 8s and two kings.",
    "Five cards of the same suit, in any order.",
    "Five cards in sequence, of mixed suits. The ace counts high or low (A-2-3-4-5).",
    "Three cards of the same rank.",
    "Two different pairs.",
    "Two cards of the same rank.",
    "None of the above: your highest cards count.",
])
# venues (entryTable rows 0..6): names 186.., descriptions 243..
seq(S1, 186, ["Back Room", "Corner Bar", "Card Club", "Riverboat", "Desert Casino",
              "Grand Hotel", "The Palace"])
seq(S1, 243, [
    "A quiet room behind a bar. Win a free heads-up match to start your career.",
    "A friendly bar with small cash games and a three-player sit & go.",
    "A serious club whose sit & go draws skilled players.",
    "A paddle steamer with bigger cash games and a six-player sit & go.",
    "A casino in the desert, home of a high-roller sit & go.",
    "Big cash games in the card room of a luxury hotel.",
    "The finest casino in the world. Win the final here to become champion.",
])
seq(S1, 229, [  # tournaments (tournamentTable rows 0..5)
    "Freeroll: a heads-up match against one opponent. Free to enter.",
    "Sit & go for three players.", "Sit & go for four skilled players.",
    "Sit & go for six players.", "High-roller sit & go for four players.",
    "The championship final: five of the best players in the world.",
])
seq(S1, 235, [  # cash tables (cashTable rows 0..5)
    "Five players. Blinds $5/$10.", "Six players. Blinds $15/$30.",
    "Eight tough players. Blinds $150/$300.", "Nine players. Blinds $200/$400.",
    "Nine players. Blinds $300/$600.", "Nine high rollers. Blinds $500/$1000.",
])

# ---- set 2: the table ----
S2 = {
    0: "Welcome to the table. Good luck!", 2: "Let's meet your opponents.",
    3: "How to play",
    4: "Each key around 5 plays the action shown on its side. Hold 5 to see your cards. "
       "The left soft key opens the menu.",
    5: "Hold 5 to look", 6: "Flop", 7: "Turn", 8: "River", 9: "Showdown",
    16: "Pot", 17: "Set amount", 18: "Min", 23: "Blinds $%S/$%B",
    27: "Winner: %h, with %w!", 28: "The pot goes to %h.", 29: "Out of chips: %h.",
    37: "You can check for free. Fold anyway?", 38: "Go all-in?",
    40: "You are out of chips. Play again?", 41: "Game over!", 42: "Split pot! Game over",
    71: "Paused", 72: "Resume", 75: "Sound", 76: "Help", 77: "Main menu", 78: "Exit game",
    79: "On", 80: "Off", 81: "Do you really want to exit the game?",
    84: "Save the game and return to the main menu?", 85: "Yes", 86: "No",
    160: "Style:", 161: "Plays:", 162: "Bluffs:", 163: "Tip:",
    230: "Your chips", 235: "Well played! Your prize goes to your bankroll.",
    237: "Well played! You finished among the winners.",
    238: "Winnings", 239: "Bankroll", 240: "Total", 241: "Game over", 242: "Congratulations!",
    243: "New events are open in your career!", 244: "A new venue is open for quick games!",
    245: "No prize this time. Better luck next time!", 246: "Your bankroll",
    247: "Chip counts",
    248: "Leave the table? In a cash game you keep your chips. In a tournament you give up.",
    249: "Leave table", 250: "Game saved", 251: "Called", 252: "Checked", 253: "Folded",
}
seq(S2, 10, ["Bet", "Raise", "Call", "Check", "Fold", "All-in"])
seq(S2, 118, HANDS)  # hand names: 128 - key
# players: names 44 + type (11, 12 get a number; 13 is you); types 0..10 have a page:
# 164 + 5 * type header, + 1..4 the rows 160..163, 219 + type a last word
PEOPLE = [
    ("Walt", "The retired trucker", "Loose and passive", "Almost any two cards", "Hardly ever",
     "Bet your good hands. He will pay you.", "I came all this way, so I'll call."),
    ("Vince", "The show-off", "Tight but wild", "Few hands, fast", "Very often",
     "Call him down with a decent hand.", "Scared money never wins, friend."),
    ("Mei Lin", "The mathematician", "Solid and smart", "The right hands", "Only when it pays",
     "Avoid big pots with her without a very strong hand.", "Poker is numbers. I like numbers."),
    ("Timmy", "The rookie", "Tight and timid", "Only big pairs", "Never",
     "Steal his blinds. When he raises, believe him.", "Um... is it my turn?"),
    ("Carla", "The club regular", "Balanced", "A fair range", "Now and then",
     "Hard to read. Play your cards, watch her bets.", "Every Friday night for twenty years."),
    ("Big Gus", "The diner owner", "Loose and friendly", "Lots of hands", "Rarely",
     "He calls too much. Don't bluff him.", "Win or lose, dinner's on me!"),
    ("Dmitri", "The ice man", "Aggressive", "Strong hands, hard", "Often",
     "He raises a lot. Fight back with good hands.", "You look nervous. Shall I raise?"),
    ("Betty", "The teacher", "Patient", "Steady and careful", "Sometimes",
     "When she bets big, she usually has it.", "Manners, dear. And a full house."),
    ("Sterling", "The tycoon", "Confident", "Many pots, well", "When he smells fear",
     "Deep pockets. Don't try to push him around.", "I didn't get rich by folding."),
    ("Hank", "The farmer", "Slow and cautious", "Few hands", "Almost never",
     "Take his blinds. Fold when he wakes up.", "No hurry. The crops can wait."),
    ("Jazz", "The hustler", "Fast and fearless", "Anything to win", "All the time",
     "Let her bluff into your good hands.", "Keep up! I don't wait for anyone."),
]
for t, (name, title, style, plays, bluffs, tip, quote) in enumerate(PEOPLE):
    S2[44 + t] = name
    seq(S2, 164 + 5 * t, [name + "\n" + title, style, plays, bluffs, tip])
    S2[219 + t] = '"' + quote + '"'
seq(S2, 55, ["Tourist", "Local", "You"])

# ---- set 3: rules (0 title, 1..12 paragraphs) ----
S3 = seq({0: "Rules"}, 1, [
    "Texas Hold'em is played with one 52-card deck by two to nine players. You win chips by "
    "winning pots.",
    "Before the deal, the two players left of the dealer button post the blinds: the small "
    "blind and the big blind.",
    "Each player gets two cards face down, the hole cards. Nobody else sees them.",
    "Pre-flop: starting left of the big blind, each player calls the big blind, raises or "
    "folds.",
    "Flop: three community cards are dealt face up, then there is a round of betting, "
    "starting left of the dealer.",
    "Turn: a fourth community card is dealt, then another round of betting.",
    "River: a fifth and last community card is dealt, then the last round of betting.",
    "In a betting round you can check (if nobody has bet), bet, call, raise, fold, or go "
    "all-in with all your chips.",
    "This game is no-limit: you may bet any amount up to all your chips. A raise must be at "
    "least as big as the last bet or raise.",
    "Showdown: the players still in show their cards. Each makes the best five-card hand "
    "from their two cards and the five on the board.",
    "The best hand wins the pot; equal hands split it. An all-in player can win only the "
    "chips they matched, the rest goes to a side pot.",
    "If all the others fold, the last player wins the pot without showing. Then the dealer "
    "button moves one seat to the left.",
])

# ---- set 4: loading screen (0 caption, also the portal notice; 4 continue) ----
S4 = {0: "Loading...", 4: "Press any key to continue"}

# ---- set 5: end of the credits (read with formatMessage) ----
S5 = {0: "Version %v", 1: "Thank you for playing!", 2: "Good luck at the tables."}

SETS = {0: S0, 1: S1, 2: S2, 3: S3, 4: S4, 5: S5}

root = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "0")
os.makedirs(root, exist_ok=True)
for n, texts in SETS.items():
    lines = [texts.get(i, "").replace("\n", "\\n") for i in range(max(texts) + 1)]
    with open(os.path.join(root, "EN%d" % n), "w", encoding="utf-8") as f:
        f.write("\n".join(lines))
