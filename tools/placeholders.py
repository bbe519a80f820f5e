#!/usr/bin/env python3
"""Writes the placeholder bitmaps, the tooth-chart assets, the emoji assets and the
refresh sound. Standard library only; every PNG is one solid colour. Rerunnable."""
import colorsys, os, struct, wave, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, "src", "main")
RES = os.path.join(MAIN, "res")
ASSETS = os.path.join(MAIN, "assets")


def png(path, w, h, rgb):
    """Solid w x h RGB PNG."""
    os.makedirs(os.path.dirname(path), exist_ok=True)
    r, g, b = int(rgb[1:3], 16), int(rgb[3:5], 16), int(rgb[5:7], 16)
    row = b"\x00" + bytes((r, g, b)) * w
    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))
    data = (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9))
            + chunk(b"IEND", b""))
    with open(path, "wb") as f:
        f.write(data)


# name: (width, height, colour)
DRAWABLES = {
    "ic_launcher": (72, 72, "#2773ba"),
    "img_right_bg": (400, 300, "#e3ecf5"),
    "img_default_logo": (200, 100, "#2773ba"),
    "img_checkbg_a": (300, 300, "#f7d6dc"),
    "img_checkbg_c": (300, 300, "#fdefc3"),
    "mark29_adult": (200, 200, "#3a78c2"),
    "mark29_child": (200, 200, "#e8890c"),
    "hospital_photo_default": (120, 90, "#a9b8c2"),
    "nodoct_ion": (48, 48, "#3d9b48"),
    "nouser_icon": (48, 48, "#8e3fa6"),
    "img_emoji": (48, 48, "#f2b705"),
    "img_keyboard": (48, 48, "#55707e"),
    "img_plane": (48, 48, "#d8342c"),
    "img_texi": (48, 48, "#f0c419"),
    "img_walk": (48, 48, "#2e9e44"),
    "image_help_check_detail": (300, 300, "#8fd6e0"),
    "ask": (48, 48, "#1e7be0"),
    "ask_gray": (48, 48, "#8c8c8c"),
    "icon_gcoding": (32, 48, "#d0202a"),
    "img_check_tip_qy": (48, 48, "#e5326f"),
    "img_check_tip_jy": (48, 48, "#f59300"),
    "img_check_tip_qmy": (48, 48, "#7cbf3a"),
    "img_check_tip_my": (48, 48, "#3949ab"),
    "img_check_tip_zc": (48, 48, "#7a5230"),
    "img_check_tip_cqy": (48, 48, "#00a7c2"),
    "text_mode": (48, 48, "#9a9a20"),
    "how_use": (48, 48, "#00897b"),
}

# Tooth chart: dir -> (background origin, [(tooth x, tooth y, label x, label y)]), in the
# 640x1136 design space of CheckListFragment. Each tooth picture is TOOTH x TOOTH there.
CHART = {
    "lta": ((99, 93), [(439, 122, 525, 309), (364, 170, 467, 339), (288, 228, 420, 394),
                       (222, 309, 382, 456), (194, 408, 356, 537), (156, 500, 340, 650),
                       (145, 637, 330, 778), (150, 760, 328, 882)]),
    "rta": ((58, 93), [(86, 122, 62, 309), (193, 170, 119, 339), (257, 228, 165, 394),
                       (294, 309, 204, 456), (323, 408, 227, 537), (326, 500, 251, 650),
                       (344, 637, 259, 778), (351, 760, 261, 882)]),
    "lba": ((90, 95), [(469, 822, 529, 840), (397, 785, 475, 815), (317, 732, 428, 775),
                       (257, 658, 383, 717), (202, 562, 348, 640), (147, 422, 318, 526),
                       (125, 290, 299, 410), (117, 160, 288, 286)]),
    "rba": ((75, 95), [(120, 822, 91, 840), (187, 785, 145, 815), (247, 732, 192, 775),
                       (304, 658, 237, 717), (346, 562, 273, 640), (370, 422, 302, 526),
                       (400, 290, 321, 420), (412, 160, 332, 286)]),
    "ltc": ((99, 150), [(366, 190, 475, 382), (308, 258, 416, 442), (230, 338, 385, 521),
                        (169, 460, 366, 640), (133, 610, 362, 787)]),
    "rtc": ((98, 150), [(169, 190, 142, 382), (265, 258, 198, 442), (307, 338, 231, 521),
                        (324, 460, 247, 640), (342, 610, 253, 787)]),
    "lbc": ((106, 149), [(142, 259, 355, 410), (197, 447, 370, 565), (261, 609, 397, 681),
                         (338, 693, 436, 738), (416, 733, 498, 781)]),
    "rbc": ((105, 149), [(329, 259, 268, 410), (329, 447, 262, 565), (304, 609, 230, 681),
                         (239, 693, 190, 738), (157, 733, 128, 781)]),
}
TOOTH = 60
LABEL = 45  # a 30dp number label, in design units at a 0.7 scale
NAME_COLOURS = {"lta": "#2773ba", "rta": "#1f8a70", "lba": "#7b3fa0", "rba": "#b5462f",
                "ltc": "#d9730d", "rtc": "#3c8d2f", "lbc": "#c2185b", "rbc": "#00838f"}
GUM = "#f2b8c0"
TOOTH_COLOUR = {"a": "#fbf6e4", "c": "#fffbea"}

# SoftBank private-use emoji chars used by EmojiKeyView.
EMOJI = ("e415 e056 e057 e414 e405 e106 e418 e417 e40d e40a e404 e105 e409 e40e e402 "
         "e108 e403 e058 e407 e401 e40f e40b e406 e413 e411 e412 e410 e107").split()


def hexcol(h, s, v):
    r, g, b = colorsys.hsv_to_rgb(h, s, v)
    return "#%02x%02x%02x" % (round(r * 255), round(g * 255), round(b * 255))


def main():
    for name, (w, h, c) in DRAWABLES.items():
        png(os.path.join(RES, "drawable", name + ".png"), w, h, c)

    for d, ((bx, by), teeth) in CHART.items():
        base = os.path.join(ASSETS, "CheckImg", d)
        right = max(max(x + TOOTH, lx + LABEL) for x, y, lx, ly in teeth)
        bottom = max(max(y + TOOTH, ly - 64 + LABEL) for x, y, lx, ly in teeth)
        assert min(min(x, lx) for x, y, lx, ly in teeth) >= bx
        assert min(min(y, ly - 64) for x, y, lx, ly in teeth) >= by
        png(os.path.join(base, "bg.png"), right - bx + 10, bottom - by + 10, GUM)
        png(os.path.join(base, "name.png"), 200, 60, NAME_COLOURS[d])
        for x, y, lx, ly in teeth:
            png(os.path.join(base, "X%d,Y%d.png" % (x, y)), TOOTH, TOOTH, TOOTH_COLOUR[d[2]])

    for i, e in enumerate(EMOJI):
        png(os.path.join(ASSETS, "emoji", "u%s.png" % e), 32, 32,
            hexcol(i / len(EMOJI), 0.75, 0.9 if i % 2 else 0.7))

    raw = os.path.join(RES, "raw")
    os.makedirs(raw, exist_ok=True)
    with wave.open(os.path.join(raw, "reflesh.wav"), "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(b"\x80" * 800)  # 0.1 s of silence


if __name__ == "__main__":
    main()
