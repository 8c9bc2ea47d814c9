#!/usr/bin/env python3
# Stand-in content, not part of the app: writes the binary files of the two sample issues served
# by the content-server stand-in (stubs/content/issue1 and issue2). Run it from any folder; it
# needs only the Python standard library. Page images are plain solid-colour PNGs, one colour a
# page, with the page number drawn in white. Format 2 tiles (.dx) are PNGs masked the way
# metadata.MaskedInputStream reads them: every byte XOR 0x5A.
import io, os, struct, zlib, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
MASK = 0x5A
COLOURS = [(200, 40, 40), (40, 150, 60), (40, 70, 190), (190, 150, 30)]
DIGITS = {  # 3x5 glyphs
    '1': ["010", "110", "010", "010", "111"], '2': ["111", "001", "111", "100", "111"],
    '3': ["111", "001", "111", "001", "111"], '4': ["101", "101", "111", "001", "001"],
    'S': ["111", "100", "111", "001", "111"],
}

def pixels(w, h, rgb, text=""):
    """Rows of a w x h page of one colour with text drawn in white."""
    px = [[rgb] * w for _ in range(h)]
    if text:
        cell = max(1, min(w // (4 * len(text) + 1), h // 7))
        x0 = (w - cell * (4 * len(text) - 1)) // 2
        y0 = (h - cell * 5) // 2
        for n, ch in enumerate(text):
            for r, row in enumerate(DIGITS[ch]):
                for c, bit in enumerate(row):
                    if bit == "1":
                        for dy in range(cell):
                            for dx in range(cell):
                                px[y0 + r * cell + dy][x0 + (4 * n + c) * cell + dx] = (255, 255, 255)
    return px

def encode(px):
    """An RGB PNG of the given rows."""
    h, w = len(px), len(px[0])
    raw = b"".join(b"\0" + bytes(v for p in row for v in p) for row in px)
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def png(w, h, rgb, text=""):
    return encode(pixels(w, h, rgb, text))

def tile(w, h, rgb, text, parts, c, r):
    """PNG of tile (column c, row r) of a parts x parts split of the page drawn at w x h."""
    tw, th = w // parts, h // parts
    return encode([row[c * tw:(c + 1) * tw] for row in pixels(w, h, rgb, text)[r * th:(r + 1) * th]])

def put(path, data):
    path = os.path.join(HERE, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)

def issue1():
    for i in range(3):
        n, rgb = str(i + 1), COLOURS[i]
        put("issue1/pages/p%s.png" % n, png(64, 96, rgb, n))
        for t in range(4):  # level 1 of the slices: the page at 128 x 192 in 2 x 2 tiles
            put("issue1/pages/p%s_1_%d.png" % (n, t), tile(128, 192, rgb, n, 2, t % 2, t // 2))
    for i in range(2):
        put("issue1/slides/s%d.png" % (i + 1), png(64, 48, COLOURS[3 - i], "S" + str(i + 1)))
    for name in ("view", "form", "composition", "paragraph", "character"):
        put("issue1/tables/%s.tbl" % name, b"\x00\x01\x02\x03")  # placeholders for the text engine
    rows = ["sample page list", "id\timage\tslices\ttiles"]
    for n in ("1", "2", "3"):
        rows.append("%s\tp%s.png\tp%s.xml" % (n, n, n))
        rows.append("%s\t%s" % (n, "\t".join("p%s_1_%d.png" % (n, t) for t in range(4))))
    put("issue1/pages/list.txt", ("\r\n".join(rows) + "\r\n").encode("utf-16"))
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("body.txt", "The garden in spring.\n")
    put("issue1/Text.zip", buf.getvalue())

def issue2():
    for i in range(3):
        n, rgb = str(i + 1), COLOURS[i]
        put("issue2/pages_thumbs/p%s.png" % n, png(16, 24, rgb, n))
        for lv, parts in ((1, 1), (2, 2), (3, 4)):
            for c in range(parts):
                for r in range(parts):
                    data = tile(16 * parts, 24 * parts, rgb, n, parts, c, r)
                    put("issue2/pages_images/p%s/lv%d_%d_%d.dx" % (n, lv, c, r), bytes(b ^ MASK for b in data))

if __name__ == "__main__":
    issue1()
    issue2()
