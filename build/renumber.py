"""Pins resource ids after aapt: `renumber.py resources.ap_ R-dir public.xml`.

The committed src/main/java/androidx/viewpager/R.java has fixed ids (listed in public.xml), but
Debian's aapt (v1) can't honour a public.xml whose attrs aren't type 0x01 ("First type is not
attr!"). So after linking, this renumbers the 0x7f package in place: each type moves to its pinned
type id (unpinned types take the free ids, unused ids get "?N" placeholder type names) and each
pinned entry to its pinned index (other entries take the free indices in their old order).
Every 0x7f reference is remapped in resources.arsc (values, bag parents, bag keys), in each binary
XML of the ap_ (resource map, attribute and CDATA values) and in the generated R.java files. Bags
and XML attributes are re-sorted by id (aapt's order, which the runtime relies on), as are
styleable arrays, whose index constants are recomputed. Running it twice changes nothing."""
import os, re, struct, sys, zipfile
import xml.etree.ElementTree as ET

REFS = (0x01, 0x02, 0x07, 0x08)  # Res_value REFERENCE, ATTRIBUTE, DYNAMIC_REFERENCE, DYNAMIC_ATTRIBUTE
NO_ENTRY = 0xFFFFFFFF


def chunks(b, pos, end):
    """(offset, type, headerSize, size) of the ResChunk_headers laid end to end in b[pos:end]."""
    while pos < end:
        typ, hsz, size = struct.unpack_from('<HHI', b, pos)
        if size < 8 or pos + size > end:
            sys.exit('renumber: bad chunk at %d' % pos)
        yield pos, typ, hsz, size
        pos += size


def read_pool(b, off):
    _, hsz, _, n, _, flags, start = struct.unpack_from('<HHIIIII', b, off)
    out = []
    for o in struct.unpack_from('<%dI' % n, b, off + hsz):
        p = off + start + o
        if flags & 0x100:  # UTF-8: utf16 length, utf8 length (1 or 2 bytes each), bytes
            p += 2 if b[p] & 0x80 else 1
            n8 = b[p] if not b[p] & 0x80 else (b[p] & 0x7f) << 8 | b[p + 1]
            p += 2 if b[p] & 0x80 else 1
            out.append(b[p:p + n8].decode('utf-8'))
        else:
            n16, = struct.unpack_from('<H', b, p)
            if n16 & 0x8000:
                n16 = (n16 & 0x7fff) << 16 | struct.unpack_from('<H', b, p + 2)[0]
                p += 2
            out.append(b[p + 2:p + 2 + 2 * n16].decode('utf-16le'))
    return out, flags & 0x100


def write_pool(strings, utf8):  # short strings only (type names)
    data, offs = b'', []
    for s in strings:
        offs.append(len(data))
        if utf8:
            e = s.encode('utf-8')
            data += bytes([len(s), len(e)]) + e + b'\0'
        else:
            data += struct.pack('<H', len(s)) + s.encode('utf-16le') + b'\0\0'
    data += b'\0' * (-len(data) % 4)
    start = 28 + 4 * len(strings)
    return struct.pack('<HHIIIIII', 1, 28, start + len(data), len(strings), 0, utf8, start, 0) + \
        struct.pack('<%dI' % len(strings), *offs) + data


def fix_value(b, p, idmap):
    """Remaps the Res_value at b[p:p+8] if it refers to a resource."""
    if b[p + 3] in REFS:
        v, = struct.unpack_from('<I', b, p + 4)
        struct.pack_into('<I', b, p + 4, idmap.get(v, v))


def renumber_package(p, keep):
    """Returns (new ResTable_package chunk, {old id: new id}) for a 0x7f package chunk."""
    hsz = struct.unpack_from('<H', p, 2)[0]
    type_off, _, key_off = struct.unpack_from('<III', p, 268)
    type_names, utf8 = read_pool(p, type_off)
    keys = read_pool(p, key_off)[0]
    specs, types, other = {}, {}, []
    for off, typ, h, size in chunks(p, hsz, len(p)):
        if off in (type_off, key_off):
            continue
        c = p[off:off + size]
        if typ == 0x0202:
            specs[c[8]] = c
        elif typ == 0x0201:
            if c[9]:
                sys.exit('renumber: sparse/offset16 type chunks are not handled')
            types.setdefault(c[8], []).append(c)
        else:
            other.append(c)
    # entry names per type, from the entries' key string index
    names = {t: {} for t in specs}
    for t, cs in types.items():
        for c in cs:
            h, n, start = struct.unpack_from('<H', c, 2)[0], *struct.unpack_from('<II', c, 12)
            for e, o in enumerate(struct.unpack_from('<%dI' % n, c, h)):
                if o != NO_ENTRY:
                    names[t][e] = keys[struct.unpack_from('<I', c, start + o + 4)[0]]
    # new type ids: pinned ones first, the others in the free ids in their old order. A pinned
    # name missing from the table keeps its id unused, so that id never means something else.
    pins = {}  # type name -> {entry name: id}
    for (tn, nm), i in keep.items():
        pins.setdefault(tn, {})[nm] = i
    tids = {tn: {i >> 16 & 0xff for i in d.values()} for tn, d in pins.items()}
    if any(len(v) > 1 for v in tids.values()) or len(tids) != len({min(v) for v in tids.values()}):
        sys.exit('renumber: public.xml pins a type to two type ids, or two types to one')
    tids = {tn: min(v) for tn, v in tids.items()}
    free = (i for i in range(1, 256) if i not in tids.values())
    tnew = {t: tids[type_names[t - 1]] if type_names[t - 1] in tids else next(free) for t in sorted(specs)}
    emap, idmap = {}, {}
    for t in specs:
        n = struct.unpack_from('<I', specs[t], 12)[0]
        index = {nm: e for e, nm in names[t].items()}
        want = pins.get(type_names[t - 1], {})
        m = {index[nm]: i & 0xffff for nm, i in want.items() if nm in index}
        for nm in sorted(set(want) - set(index)):
            print('renumber: warning: pinned %s/%s is not in the table; 0x%08x stays unused'
                  % (type_names[t - 1], nm, want[nm]), file=sys.stderr)
        taken = {i & 0xffff for i in want.values()}
        free = (i for i in range(1 << 16) if i not in taken)
        for e in range(n):  # indices no config defines are holes (left by an earlier run): dropped
            if e not in m and e in names[t]:
                m[e] = next(free)
        emap[t] = m
        for e, i in m.items():
            idmap[0x7f000000 | t << 16 | e] = 0x7f000000 | tnew[t] << 16 | i
    for tn in sorted(set(pins) - {type_names[t - 1] for t in specs}):
        print('renumber: warning: pinned type %s is not in the table' % tn, file=sys.stderr)
    body = []
    for t in sorted(specs, key=tnew.get):
        m, n = emap[t], max(emap[t].values(), default=-1) + 1
        old_n = struct.unpack_from('<I', specs[t], 12)[0]
        s = specs[t]
        h = struct.unpack_from('<H', s, 2)[0]
        flags = [0] * n
        for e, f in enumerate(struct.unpack_from('<%dI' % old_n, s, h)):
            if e in m:
                flags[m[e]] = f
        body.append(struct.pack('<HHIBBHI', 0x0202, h, h + 4 * n, tnew[t], s[9],
                                struct.unpack_from('<H', s, 10)[0], n) + s[16:h] +
                    struct.pack('<%dI' % n, *flags))
        for c in types[t]:
            h, _, start = struct.unpack_from('<H', c, 2)[0], *struct.unpack_from('<II', c, 12)
            offs = [NO_ENTRY] * n
            for e, o in enumerate(struct.unpack_from('<%dI' % old_n, c, h)):
                if e in m:
                    offs[m[e]] = o
            data = bytearray(c[start:])
            for o in offs:
                if o != NO_ENTRY:
                    fix_entry(data, o, idmap)
            hdr = bytearray(c[:h])
            struct.pack_into('<I', hdr, 4, h + 4 * n + len(data))
            hdr[8] = tnew[t]
            struct.pack_into('<II', hdr, 12, n, h + 4 * n)
            body.append(bytes(hdr) + struct.pack('<%dI' % n, *offs) + data)
    tmax = max(tnew.values())
    inv = {v: type_names[t - 1] for t, v in tnew.items()}
    tpool = write_pool([inv.get(i, '?%d' % i) for i in range(1, tmax + 1)], utf8)
    kpool = p[key_off:key_off + struct.unpack_from('<I', p, key_off + 4)[0]]
    hdr = bytearray(p[:hsz])
    struct.pack_into('<III', hdr, 268, hsz, tmax, hsz + len(tpool))
    out = bytes(hdr) + tpool + kpool + b''.join(body) + b''.join(other)
    return out[:4] + struct.pack('<I', len(out)) + out[8:], idmap


def fix_entry(d, o, idmap):
    """Remaps one ResTable_entry at d[o:]; a bag's parent and keys too, keys kept sorted."""
    size, flags = struct.unpack_from('<HH', d, o)
    if not flags & 1:
        return fix_value(d, o + size, idmap)
    parent, count = struct.unpack_from('<II', d, o + 8)
    struct.pack_into('<I', d, o + 8, idmap.get(parent, parent))
    items = []
    for i in range(count):
        q = o + size + 12 * i
        fix_value(d, q + 4, idmap)
        name, = struct.unpack_from('<I', d, q)
        items.append((idmap.get(name, name), bytes(d[q + 4:q + 12])))
    q = o + size
    for name, v in sorted(items, key=lambda x: x[0]):
        d[q:q + 12] = struct.pack('<I', name) + v
        q += 12


def fix_arsc(b, keep):
    b = bytearray(b)
    hsz, = struct.unpack_from('<H', b, 2)
    out, idmap = [bytes(b[:hsz])], {}
    for off, typ, h, size in chunks(b, hsz, len(b)):
        c = bytes(b[off:off + size])
        if typ == 0x0200 and struct.unpack_from('<I', c, 8)[0] == 0x7f:
            c, idmap = renumber_package(c, keep)
        out.append(c)
    out = b''.join(out)
    return out[:4] + struct.pack('<I', len(out)) + out[8:], idmap


def fix_xml(b, idmap):
    b = bytearray(b)
    hsz, size = struct.unpack_from('<HI', b, 2)
    resmap = []
    for off, typ, h, sz in chunks(b, hsz, size):
        if typ == 0x0180:  # RES_XML_RESOURCE_MAP_TYPE
            resmap = [idmap.get(i, i) for i in struct.unpack_from('<%dI' % ((sz - h) // 4), b, off + h)]
            struct.pack_into('<%dI' % len(resmap), b, off + h, *resmap)
        elif typ == 0x0104:  # CDATA: data, typedValue
            fix_value(b, off + h + 4, idmap)
        elif typ == 0x0102:  # START_ELEMENT: attributes, re-sorted by their name's resource id
            ext = off + h
            start, asz, n = struct.unpack_from('<HHH', b, ext + 8)
            special = list(struct.unpack_from('<HHH', b, ext + 14))  # 1-based id/class/style index
            attrs = []
            for i in range(n):
                q = ext + start + i * asz
                fix_value(b, q + 12, idmap)
                name, = struct.unpack_from('<I', b, q + 4)
                attrs.append((resmap[name] if name < len(resmap) else 0, i, bytes(b[q:q + asz])))
            attrs.sort(key=lambda a: (a[0] == 0, a[0], a[1]))  # aapt's order: ids ascending, then no id
            order = [a[1] for a in attrs]
            b[ext + start:ext + start + n * asz] = b''.join(a[2] for a in attrs)
            struct.pack_into('<HHH', b, ext + 14, *[order.index(k - 1) + 1 if k else 0 for k in special])
    return bytes(b)


def is_xml(b):
    return len(b) >= 8 and struct.unpack_from('<HHI', b) == (0x0003, 8, len(b))


def fix_java(text, idmap):
    num = r'0[xX][0-9a-fA-F]+|\d+'
    fmt = lambda v, tok: '0x%08x' % v if tok[:2] in ('0x', '0X') else str(v)  # as the token was
    arrays = {}  # styleable name -> (old ids, new ids sorted)

    def fix_array(m):
        toks = re.findall(num, m.group(3))
        old = [int(t, 0) for t in toks]
        new = sorted(idmap.get(v, v) for v in old)
        arrays[m.group(2)] = old, new
        it = iter(zip(new, toks))
        return m.group(1) + re.sub(num, lambda k: fmt(*next(it)), m.group(3)) + '}'
    text = re.sub(r'(int\[\]\s+(\w+)\s*=\s*\{)([^}]*)\}', fix_array, text)
    text = re.sub(r'(\bint\s+\w+\s*=\s*)(%s)(\s*;)' % num, lambda m: m.group(1) + fmt(
        idmap.get(int(m.group(2), 0), int(m.group(2), 0)), m.group(2)) + m.group(3), text)
    parts = re.split(r'(?=\bclass\s+\w+\s*\{)', text)
    for k, part in enumerate(parts):
        if not re.match(r'class\s+styleable\b', part):
            continue

        def index(m):
            owner = max((s for s in arrays if m.group(2).startswith(s + '_')), key=len, default=None)
            if owner is None:
                return m.group(0)
            old, new = arrays[owner]
            v = old[int(m.group(3))]
            return m.group(1) + str(new.index(idmap.get(v, v))) + m.group(4)
        parts[k] = re.sub(r'(\bint\s+(\w+)\s*=\s*)(\d+)(\s*;)', index, part)
    return ''.join(parts)


def main(apk, rdir, public):
    keep = {(e.get('type'), e.get('name')): int(e.get('id'), 0) for e in ET.parse(public).iter('public')}
    with zipfile.ZipFile(apk) as z:
        entries = [(i, z.read(i)) for i in z.infolist()]
    arsc, idmap = fix_arsc(dict((i.filename, d) for i, d in entries)['resources.arsc'], keep)
    idmap = {k: v for k, v in idmap.items() if k != v}
    tmp = apk + '.tmp'
    with zipfile.ZipFile(tmp, 'w') as z:
        for i, d in entries:
            if i.filename == 'resources.arsc':
                d, i.compress_type = arsc, zipfile.ZIP_STORED
            elif is_xml(d):
                d = fix_xml(d, idmap)
            z.writestr(i, d)
    os.replace(tmp, apk)
    for root, _, files in os.walk(rdir):
        for f in files:
            if f.endswith('.java'):
                path = os.path.join(root, f)
                with open(path, encoding='utf-8') as fh:
                    text = fh.read()
                new = fix_java(text, idmap)
                if new != text:
                    with open(path, 'w', encoding='utf-8') as fh:
                        fh.write(new)
    print('renumber: %d resource ids moved, %d pinned' % (len(idmap), len(keep)))


if __name__ == '__main__':
    if len(sys.argv) != 4:
        sys.exit(__doc__.split('\n')[0])
    main(*sys.argv[1:])
