#!/usr/bin/env python3
"""Writes the packed resources under src/main/resources/dat in the format DataLoader reads.

Images and pictures are blank placeholders: one flat colour each (taken from the name), palette
entry 0 transparent, never pure white. Pages come from tools/pages/NAME.txt (UTF-8) and are stored
one byte per character in windows-1251. Run from the project root: python3 tools/pack_dat.py
"""
import hashlib
import os
import struct

OUT = "src/main/resources/dat"
PAGES = "tools/pages"

IMAGES = {
    "babb0": (40, 60), "babb1": (36, 40), "babb2": (30, 44), "babb3": (34, 40),
    "babr0": (60, 70), "babs0": (58, 58), "babs1": (69, 102), "babs11": (35, 36),
    "babs12": (27, 11), "babs2": (40, 60), "babs21": (30, 40),
    "cat0": (44, 34), "cfsy": (224, 26), "dealr": (40, 8), "pick": (40, 8),
    "door0": (46, 84), "door1": (17, 74), "door2": (17, 74), "door3": (12, 74), "door4": (12, 74),
    "door5": (7, 74), "door6": (7, 74), "door7": (3, 74), "door8": (3, 74),
    "fon0": (80, 24), "fon10": (80, 16), "key0": (32, 20), "key1": (40, 24), "key2": (40, 24),
    "name": (60, 20), "sfon0": (100, 198), "sfon1": (40, 64), "sfon2": (100, 60),
    "sfon3": (80, 56), "sfon4": (40, 60), "strel": (20, 24), "tinf": (116, 32),
}
IMAGES.update({"babr%d" % i: (30, 20) for i in range(1, 6)})
IMAGES.update({"bprz%d" % i: (30, 24) for i in range(6)})
IMAGES.update({"cat%d" % i: (24, 16) for i in range(1, 4)})
IMAGES.update({"sym%d" % i: (40, 40) for i in range(7)})

PICTURES = {"keks": (160, 80), "stov": (230, 140), "c_bk0": (40, 60), "c_bk1": (30, 45)}
for suit in range(1, 5):
    for value in range(2, 15):
        PICTURES["c0%d%d" % (suit, value)] = (40, 60)
        PICTURES["c1%d%d" % (suit, value)] = (30, 45)


# The reel symbols must tell apart at a glance; sym6 is the bonus.
SYMBOL_COLOURS = [(220, 40, 40), (240, 140, 20), (230, 220, 40), (40, 180, 60), (40, 200, 220),
                  (40, 70, 220), (200, 40, 200)]


def colour(name):
    if name.startswith("sym"):
        return bytes(SYMBOL_COLOURS[int(name[3:])])
    digest = hashlib.md5(name.encode()).digest()
    return bytes(40 + b % 176 for b in digest[:3])


def image(name, width, height):
    data = struct.pack(">HHB", width, height, 2) + b"\0\0\0" + colour(name)
    left = width * height
    while left:
        run = min(left, 255)
        data += bytes((run, 1))
        left -= run
    return data


def picture(name, width, height):
    return struct.pack(">HH", width, height) + colour(name) + b"\0"


def place(blobs):
    """Puts the blobs in order into files of under 65536 bytes; gives (file, offset) for each."""
    files = [b""]
    places = []
    for data in blobs:
        if len(files[-1]) + len(data) > 0xFFFF:
            files.append(b"")
        places.append((len(files) - 1, len(files[-1])))
        files[-1] += data
    return places, files


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    for old in os.listdir(OUT):
        os.remove(os.path.join(OUT, old))
    for prefix, table, make in (("imgs", IMAGES, image), ("pics", PICTURES, picture)):
        names = sorted(table)
        blobs = [make(name, *table[name]) for name in names]
        places, files = place(blobs)
        index = struct.pack(">H", len(names))
        for (number, offset), data in zip(places, blobs):
            index += struct.pack(">BH", number, offset)
            if prefix == "imgs":
                index += struct.pack(">H", len(data))
        write(prefix + ".ind", index)
        write(prefix + ".inm", b"".join(bytes((len(n),)) + n.encode("ascii") for n in names))
        for number, data in enumerate(files):
            write("%s_%d.dat" % (prefix, number), data)

    names = sorted(f[:-4] for f in os.listdir(PAGES))
    blobs = []
    for name in names:
        with open(os.path.join(PAGES, name + ".txt"), encoding="utf-8") as f:
            text = f.read().rstrip("\n").encode("cp1251")
        if any(0x80 <= b < 0xC0 and b not in (0xA8, 0xB8) for b in text):
            raise SystemExit(name + ": only ASCII, А..я, Ё and ё are read back")
        blobs.append(struct.pack(">H", len(text)) + text)
    places, files = place(blobs)
    index = struct.pack(">H", len(names))
    for (number, offset), name in zip(places, names):
        index += struct.pack(">BHB", number, offset, len(name)) + name.encode("ascii")
    write("page.ind", index)
    for number, data in enumerate(files):
        write("page_%d.dat" % number, data)


if __name__ == "__main__":
    main()
