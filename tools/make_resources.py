#!/usr/bin/env python3
"""Writes the placeholder resources the game loads into src/main/resources (jar root).
Layouts: /work/shared/design/RESOURCES.md, checked against ImageLoader, TileMap, Director,
SpawnTable and MapLoader. Each file is re-read by a mirror of its Java parser at the end."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
I = lambda *v: struct.pack('>%di' % len(v), *v)
B = lambda v: struct.pack('>b', v)
def U(s): b = s.encode('utf-8'); return struct.pack('>H', len(b)) + b
files = {}

def png(w, h):
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' + b'\0' * 4 * w) * h          # filter 0, RGBA all zero = fully transparent
    return (b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + ch(b'IDAT', zlib.compress(raw)) + ch(b'IEND', b''))

for n in ('logo_0 logo_1 yun hp mp exp combo UI01_7_img skills1 skills2 sky ting yun1 yun2 '
          'fonts blank').split():
    files[n + '.png'] = png(1, 1)
for n in 'n_0 n_1 n_2'.split():
    files[n + '.png'] = png(10, 1)               # digit strips: cell = width / 10
files['number1.png'] = png(12, 1)                # digits, ':' and '/': cell = width / 12

MIDI = bytes.fromhex('4D546864000000060000000100604D54726B0000000400FF2F00')
for n in 'cover feiting battle'.split():
    files[n + '.mid'] = MIDI

def anim(steps, longer=()):                     # actions in longer get 5 steps
    box = I(1, -8, -16, 16, 16)                 # same body box in all four box lists
    n = [5 if a in longer else steps for a in range(64)]
    return (U('GPAnimationBuilder_1.4') + I(1) + U('blank.png') + I(1, 0, 0, 1, 1)
            + I(1) + I(1, 0, 0, 0, 0, 0) + box * 4 + I(64) + b''.join(I(0, k) + I(0, 100) * k for k in n))
for n in ('ui UI01 UI03 UI04 UI05 za luopan X00 CG I00 D02 E00 N00 '
          'F00 F01 F02 F03 F04 F05 F06 F07 F08').split():
    files[n + '.bin'] = anim(1)
files['D00.bin'] = anim(1, range(12, 16))      # the hero's fall outlasts the 4 frames the prologue fight takes to end
files['F09.bin'] = anim(14)                      # Enemy boss code sets/tests frames 3, 6, 10, 12, 13

COLS, ROWS, TILE = 10, 12, 32                    # 320 x 384 px, one shared map
files['map0.dat'] = U('MAPEDIT_1.2') + I(0) + I(0, COLS, ROWS, TILE, TILE)

def scene(objs, regions):
    d = U('SCENE') + I(0) + U('map0') + I(len(objs))
    for f, x, y, t in objs:                      # type and start action get the same value
        d += U(f) + I(x, y, t) + U('') + I(t)
    d += I(len(regions)) + b''.join(I(*r) + U('') for r in regions)
    return d + I(ROWS, COLS) + I(*[0] * (ROWS * COLS))
TOWN = [(48, 64), (272, 64), (160, 64), (48, 160), (272, 160), (48, 320), (272, 320)]
files['n00.gpsen'] = scene([('N00', x, y, 1) for x, y in TOWN], [])
SIDE = ['s01 s02 s04 s11 s12 s13'.split(), 's21 s26 s27 s28 s29'.split(), 's16 s18 s30 s31 s33'.split()]
MAIN = 's03 s14 s15 s32 s34 s35 s36'.split()
for s in sum(SIDE, []) + MAIN:
    files[s + '.gpsen'] = scene([('F00', 224, 128, 2)], [(16, 16, COLS * TILE - 32, ROWS * TILE - 32)])

for n in [str(i) for i in range(1, 25)] + 'tishi2 tishi3 tishi10 taskTip'.split():
    files[n + '.sc'] = b'\0\0'                   # 0 commands: ends on its first step
H = lambda *v: struct.pack('>%dh' % len(v), *v)
def script(*cmds):                               # (opcode, ints...); a last slot 'empty' that never runs
    cmds += ((17,),)
    return H(len(cmds)) + b''.join(H(k, c[0]) + I(*c[1:]) for k, c in enumerate(cmds))
SHOW = ((5, 40000, 1), (5, 40001, 1))            # setShow: the /F09 pair GameScreen adds hidden
files['1.sc'] = script(*SHOW + ((13, 600000),) * 6)   # waitTime: one, then one per HP band that ends it
files['17.sc'] = script(*SHOW)

def task(i):
    main = 42 <= i <= 48
    return (I(0) + U('主线' if main else '支线') + U('T%d' % i) + U('猎杀')
            + I(i - 41 if main else 0, 100, 50) + U('杀怪') + I(9 if i == 48 else 0, 0, 0, 0, 0, 1)   # 48 hunts 魔龙
            + B(0) + I(0) + B(-1 if main else (i - 1) % 3))
files['TaskData.bin'] = I(0) + I(48) + b''.join(task(i) for i in range(1, 49))
START, EXIT = (64, 64), (256, 320, 32, 32)
STAGES = list(enumerate(MAIN)) + [(6, 's36')]   # task 48's last stage: GameScreen's blank map, /17
files['MainGutMap.bin'] = I(0) + I(len(STAGES)) + b''.join(
    I(100 + k) + U(s) + I(*START) + I(*EXIT) + I(0) + I(0, 0, 0, 0) + B(0) for k, s in STAGES)

class R:                                         # mirrors java.io.DataInputStream
    def __init__(s, d): s.d, s.p = d, 0
    def take(s, n, f): v = struct.unpack_from(f, s.d, s.p)[0]; s.p += n; return v
    i = lambda s: s.take(4, '>i'); h = lambda s: s.take(2, '>h'); b = lambda s: s.take(1, '>b')
    def u(s): n = s.take(2, '>H'); s.p += n; return s.d[s.p - n:s.p].decode('utf-8')
    def end(s): assert s.p == len(s.d), 'trailing or missing bytes'
def ints(r, n): return [r.i() for _ in range(n)]

def check(name, d):
    r, ext = R(d), name.rsplit('.', 1)[1]
    if ext == 'bin' and name not in ('TaskData.bin', 'MainGutMap.bin'):   # ImageLoader.loadAnimation
        assert r.u() == 'GPAnimationBuilder_1.4'
        imgs = [r.u() for _ in range(r.i())]; assert all(x in files for x in imgs)
        for _ in imgs: [ints(r, 4) for _ in range(r.i())]
        nf = r.i(); assert nf > 0
        for _ in range(nf):
            assert [ints(r, 5) for _ in range(r.i())]
            for _ in range(4): ints(r, 4 * r.i())
        acts = []
        for _ in range(r.i()): r.i(); acts.append([ints(r, 2) for _ in range(r.i())])
        assert len(acts) == 64 and all(a and all(f < nf for f, _ in a) for a in acts)
        assert name != 'F09.bin' or min(map(len, acts)) >= 14
    elif ext == 'dat':                           # TileMap.load
        assert r.u() == 'MAPEDIT_1.2'; [r.u() for _ in range(r.i())]
        layers, cols, rows, tw, th = ints(r, 5)
        assert min(cols, rows, tw, th) > 0 and (cols * tw, rows * th) == (COLS * TILE, ROWS * TILE)
        ints(r, layers * rows * cols)
    elif ext == 'gpsen':                         # ImageLoader.loadSpriteData
        assert r.u() == 'SCENE'; r.i(); assert r.u() + '.dat' in files
        for _ in range(r.i()):
            f, x, y, a = r.u(), r.i(), r.i(), r.i(); r.u(); assert r.i() == a and f + '.bin' in files
            assert 0 <= x < COLS * TILE and 0 <= y < ROWS * TILE and (x, y) != (115, 228)
        for _ in range(r.i()): ints(r, 4); r.u()
        rows, cols = r.i(), r.i(); assert (rows, cols) == (ROWS, COLS); ints(r, rows * cols)
    elif ext == 'sc':                            # Director.load (setShow, waitTime, empty)
        n = r.h()
        while r.p < len(d): assert r.h() < n; ints(r, {5: 2, 13: 1, 17: 0}[r.h()])
    elif name == 'TaskData.bin':                 # SpawnTable.loadTasks
        [r.b() for _ in range(r.i())]; n = r.i(); assert n >= 48
        for k in range(1, n + 1):
            r.i(); line, _, _ = r.u(), r.u(), r.u(); ints(r, 3); r.u(); ints(r, 2)
            slots, roll = ints(r, 3), r.i(); r.b(); r.i(); g = r.b()
            assert line == ('主线' if 42 <= k <= 48 else '支线') and roll >= 1 and max(slots) >= 0
            assert line == '主线' or 0 <= g < 3
    elif name == 'MainGutMap.bin':               # MapLoader.load
        [r.b() for _ in range(r.i())]; types = set()
        for _ in range(r.i()):
            types.add(r.i()); assert r.u() + '.gpsen' in files
            x, y, ex, ey, ew, eh = ints(r, 6); r.i(); ints(r, 4); r.b()
            assert x < COLS * TILE and y < ROWS * TILE and ex + ew <= COLS * TILE and ey + eh <= ROWS * TILE
        assert types >= set(range(100, 107))
    else:
        r.p = len(d)
    r.end()

os.makedirs(OUT, exist_ok=True)
for name, data in sorted(files.items()):
    check(name, data)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)
print('%d files, %d bytes' % (len(files), sum(map(len, files.values()))))
