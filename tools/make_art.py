#!/usr/bin/env python3
"""Writes the placeholder art packs /2 /4 /5 /6 /7 /8 /9 (sprites, format in Sprite.java) and
/3 (silent WAV sounds) into src/main/resources. Run from anywhere: python3 tools/make_art.py"""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
SMALL, MEDIUM, BOLD = 8, 0, 1              # Font.SIZE_SMALL, SIZE_MEDIUM, STYLE_BOLD
TEXT = [0xFFFFFF, 0xFFD040, 0x80E0FF, 0xFFFF60, 0x80FF80, 0xFF9080]   # palette 0 white
DARK = [0x2A617A, 0x7E6B39, 0x3E7984, 0x6A3A6A, 0x44704A, 0x704444, 0x505070, 0x806030]
OUTLINE = 128


def anims(*seqs):
    """seqs: lists of (frame, ms)"""
    out = struct.pack('>b', len(seqs))
    for s in seqs:
        out += struct.pack('>b', len(s)) + b''.join(struct.pack('>bh', f, ms) for f, ms in s)
    return out


def sprite(frames, colours=DARK, font=SMALL, spacing=2, seqs=()):
    """frames: (x, y, w, h[, colour[, parts]]), box from the anchor point; parts: (frame, x, y)"""
    out = struct.pack('>bbb', font, spacing, len(colours))
    out += b''.join(struct.pack('>i', c) for c in colours)
    out += struct.pack('>b', len(frames))
    for f in frames:
        x, y, w, h = f[:4]
        colour = f[4] if len(f) > 4 else 0
        parts = f[5] if len(f) > 5 else []
        out += struct.pack('>hhhhBb', x, y, w, h, colour, len(parts))
        out += b''.join(struct.pack('>bhh', *p) for p in parts)
    return out + anims(*seqs)


def box(w, h, colour=0):
    """a frame centred on its anchor point"""
    return (-(w // 2), -(h // 2), w, h, colour)


def blob(data):
    """a typed entry for readObject: type 0 = byte[]"""
    return b'\0' + struct.pack('>i', len(data)) + data


def rgb(c):
    return struct.pack('>i', c)[1:]


def pack(name, entries):
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    data = struct.pack('>i', len(entries)) + b''.join(struct.pack('>i', o) for o in offsets)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data + b''.join(entries))


def wav(samples=80):
    """8 kHz 8-bit mono silence"""
    fmt = struct.pack('<4sIHHIIHH', b'fmt ', 16, 1, 1, 8000, 8000, 1, 8)
    data = b'data' + struct.pack('<I', samples) + b'\x80' * samples
    return b'RIFF' + struct.pack('<I', 4 + len(fmt) + len(data)) + b'WAVE' + fmt + data


os.makedirs(OUT, exist_ok=True)
one = sprite([box(10, 10)])

# /2 fonts panelSprites[0..2] (0: names, 1: text, 2: titles and menus), 3..5 their animations
pack('2', [sprite([box(8, 8)], TEXT, SMALL | BOLD), sprite([box(8, 8)], TEXT, SMALL),
           sprite([box(8, 8)], TEXT, MEDIUM | BOLD, 11)]
     + [blob(anims([(0, 100)]))] * 3)

# /3 sounds 0..23
pack('3', [wav()] * 24)

# /4 menuSprites: 0 splash logo (animation 0), 1 card icons 4 * rank + suit with an empty box
# (frame 60, part 0 of frame 0), 2 softkeys 0-1 (bottom left), marker 3, title bar cap 4,
# progress bar outline 6, box 7
icons = [box(20, 26, i % 4) for i in range(60)] + [box(20, 26, OUTLINE)]
icons[0] += ([(60, 0, 0)],)
pack('4', [sprite([box(60, 40), box(120, 60, 1), box(160, 80, 2)], [0x802020, 0x203080, 0x208040],
                  seqs=[[(0, 300), (1, 300), (2, 400)]]),
           sprite(icons, [0xE0E0E0, 0xE06060, 0x6080E0, 0x60C060]),
           sprite([(0, -20, 60, 20), (0, -20, 60, 20, 1), box(8, 8), (-10, -4, 8, 8, 3),
                   (0, 0, 16, 18, 2), box(8, 8), (0, 0, 90, 3, OUTLINE + 4), (0, 0, 29, 15, 2)],
                  [0x2A617A, 0x4A91AA, 0x7E6B39, 0xFFD040, 0xFFFFFF])])

# /5 effectSprites: 0 header 0 / top 1 / bottom 2 bands, 1 menu background
# halves, 3 venue map (parts: scenery frames 1, 2 and eight type-8 venue slots), 4 venue frames
# (normal, selected, locked), 5 home venue, 6 picture
venues = [(-100, 20), (-70, -25), (-40, 15), (-10, -30), (20, 20), (50, -20), (75, 25), (100, -28)]
pack('5', [sprite([(-120, 0, 240, 60), (-120, 0, 240, 40, 1), (-120, -40, 240, 40, 1)]),
           sprite([(-120, 0, 240, 160), (-120, 0, 240, 160, 2)]),
           one,
           sprite([(-120, -46, 240, 92, 0, [(1, -20, -20), (2, 40, 5)] + [(8, x, y) for x, y in venues]),
                   (-30, -10, 60, 20, 1), (-20, -15, 40, 30, 3)] + [box(10, 10)] * 6),
           sprite([box(16, 16), box(16, 16, 1), box(16, 16, 2)], [0x3060C0, 0xE0C040, 0x606060]),
           sprite([box(16, 16)], [0x40A040]),
           sprite([box(80, 80)])])

# /6 hudSprites: 2 softkey icon 0, panel strip 4, arrows 5-6;
# 5 hole cards (0 place, 1 background, 2 + suit), 8 chips (7 palettes), 9 action pad,
# 11 message panel (bottom left); 12..14 palettes of 5
arrows = [(0, -15, 21, 15), box(8, 8), box(8, 8), box(8, 8), (0, 0, 40, 12, 1), box(12, 10, 2),
          box(12, 10, 2)]
cards = [(-25, -36, 50, 36, OUTLINE + 3), (-25, -36, 50, 36, 4)] + [(-12, -34, 24, 32, i % 4) for i in range(6)]
chips = [0xE0E0E0, 0xD04040, 0x4060D0, 0x40A040, 0x303030, 0xA040A0, 0xE0A020]
hud = [one, one, sprite(arrows, [0x2A617A, 0x7E6B39, 0xFFFFFF]), one, one,
       sprite(cards, [0xF0F0F0, 0xF0D0D0, 0xD0D0F0, 0x206040, 0x803030]), one, one,
       sprite([box(10, 6), box(10, 6)], chips), sprite([box(88, 68)]), one,
       sprite([(0, -65, 80, 65)])]
pack('6', hud + [rgb(c) for c in (0xF0F0F0, 0xF0D0D0, 0xD0D0F0)])

# /7 bodySprites (portraits, 14 = other type of 13), 11 with 9 palettes, 12 with 6;
# 15..23 palettes of 11, 24..29 of 12
pack('7', [sprite([(-40, 0, 80, 100)], [DARK[i % 8]] * (9 if i == 11 else 6)) for i in range(15)]
     + [rgb(DARK[i % 8]) for i in range(15)])

# /8 avatarSprites: avatars centred
pack('8', [sprite([box(28, 28)], [DARK[i % 8]]) for i in range(13)])

# /9 layerSprites: 4 frames (frame 0 of the back ones the table's felt), animation 0 over all of
# them, 1 over the first two
pack('9', [sprite([(-120, 0, 240, 255, 8) if f == 0 and i != 8 else box(32, 32, f) for f in range(4)],
                  DARK[i % 8:] + DARK[:i % 8] + [0x1E5A2A],
                  seqs=[[(f, 200) for f in range(4)], [(0, 300), (1, 300)]]) for i in range(12)])
