#!/usr/bin/env python3
"""Writes the poker table's data packs: src/main/resources/11 (the tables of the computer
players), 12 (the table maps), 1 (the post-flop strength table) and 10 (the layers of each
table mode, one entry per venue 0..7).

A pack is a big-endian int count, count + 1 int offsets of the entries from the end of that
header, then the entries. A typed entry starts with its type: 0 byte[], 1 int[], 2 byte[][],
3 int[][]; then an int length and the elements (the 2-D types: an int count, then each row).
Character types are 0..12 for the computer players (11 and 12 come in palettes: 9 and 6) and
13 for the player; every per-type table has 14 entries."""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def arr(kind, v):
    if kind == 0:
        return struct.pack('>i', len(v)) + struct.pack('>%db' % len(v), *v)
    return struct.pack('>i', len(v)) + struct.pack('>%di' % len(v), *v)


def typed(kind, v):
    if kind < 2:
        return bytes([kind]) + arr(kind, v)
    return bytes([kind]) + struct.pack('>i', len(v)) + b''.join(arr(kind - 2, r) for r in v)


def pack(name, entries):
    offs, pos = [], 0
    for e in entries:
        offs.append(pos)
        pos += len(e)
    offs.append(pos)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(struct.pack('>%di' % (len(offs) + 1), len(entries), *offs) + b''.join(entries))


def chen(hi, lo, suited):
    """The Chen points of a starting hand (ranks 0 = deuce .. 12 = ace), as a percent."""
    top = [1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 5, 6, 7, 8, 10]
    if hi == lo:
        p = max(5, top[hi] * 2)
    else:
        gap = hi - lo - 1
        p = top[hi] + (2 if suited else 0) - [0, 1, 2, 4, 5][min(gap, 4)]
        p += 1 if gap <= 1 and hi < 10 else 0
    return max(0, min(100, int(-(-p // 1)) * 5))


# preflopTable: [high][low] suited, [low][high] offsuit, pairs on the diagonal
heights = [[chen(max(i, j), min(i, j), i > j) for j in range(13)] for i in range(13)]
# 0 idle, 1 think, 2 check, 3 bet, 4 fold, 5 all-in: the frame times in ms
anims = [[300, 300, 300, 300], [200, 200, 200], [150, 150, 150, 150], [200, 200], [300, 300, 300],
         [100, 100, 100, 100, 100, 100]]
# tournament blinds: small and big blind in tenths of the stake, hands at that level
blinds = [5, 10, 8, 10, 20, 8, 15, 30, 8, 25, 50, 8, 50, 100, 8, 75, 150, 8, 100, 200, 8,
          150, 300, 8, 200, 400, 8, 300, 600, 8, 500, 1000, 8]
# per type, as texts 164.. of set 2 describe them: 0 Walt, 1 Vince, 2 Mei Lin, 3 Timmy, 4 Carla,
# 5 Big Gus, 6 Dmitri, 7 Betty, 8 Sterling, 9 Hank, 10 Jazz, 11 Tourist, 12 Local, 13 the player
bluff = [2, 25, 8, 0, 10, 4, 15, 6, 12, 2, 30, 8, 8, 0]  # bluffTable: bluff percent
skill = [40, 55, 90, 35, 70, 45, 80, 65, 85, 45, 60, 35, 55, 100]  # skillTable
stack = [10, 12, 12, 8, 10, 11, 12, 10, 20, 9, 10, 8, 10, 10]  # stackTable: tenths of the buy-in
rng = [12, 40, 35, 55, 30, 15, 35, 40, 25, 45, 15, 25, 30, 30]  # rangeTable: least pre-flop strength
power = [15, 70, 50, 15, 40, 25, 70, 35, 55, 20, 75, 30, 40, 50]  # powerTable: aggression
speed = [10, 7, 9, 14, 9, 10, 8, 11, 8, 15, 5, 10, 10, 8]  # thinkTable: think time, 100 ms
pack('11', [typed(3, anims), typed(2, heights), typed(0, []), typed(1, blinds), typed(0, bluff),
            typed(0, skill), typed(0, stack), typed(0, rng), typed(0, power), typed(0, speed)])


def table(m):
    """Map m: type, palette, grade of the computer players of seats 1..8."""
    out = []
    for s in range(8):
        t = (m * 3 + s * 5) % 13
        generic = t in (11, 12)
        out += [t, (m + s) % (9 if t == 11 else 6) if generic else 0, min(m // 3 + s % 3, 5) if generic else 0]
    return out


pack('12', [typed(0, table(m)) for m in range(18)])
# strength 0..100 after the flop: rows hand key 1..10, columns flop, turn, river
strength = [20, 12, 6, 55, 50, 45, 78, 76, 74, 86, 85, 84, 90, 89, 88, 93, 92, 92, 97, 97, 97,
            99, 99, 99, 100, 100, 100, 100, 100, 100]
pack('1', [struct.pack('>ii', 3, 10) + bytes(strength)])


def layer(x, y, sprite, anim, frame, flags):
    """A layer record: a field count, then 9 little-endian shorts (fields 6 and 7 unused)."""
    return bytes([9]) + struct.pack('<9h', 0, x, y, sprite, anim, frame, 0, 0, flags)


# each mode: the felt, a back layer painted once into the back buffer, and sprite 8 in front
# (flag 8), the only layer sprite kept after loading
pack('10', [layer(120, 0, m % 8, -1, 0, 0) + layer(222, 64, 8, -1, m % 4, 8) for m in range(8)])
