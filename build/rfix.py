"""Debian's framework-res predates android:lStar (API 31), so resfix.py leaves it out of the
ColorStateListItem styleable; this puts it back into every generated R, in id order."""
import os, re, sys
LSTAR = 16844359
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        path = os.path.join(root, f)
        text = open(path, encoding='utf-8').read()
        m = re.search(r'public static final int\[\] ColorStateListItem = \{\s*([^}]*)\};', text)
        if not m:
            continue
        ids = [int(x, 0) for x in re.findall(r'0x[0-9a-fA-F]+|\d+', m.group(1))]
        old = dict((n, ids[int(i)]) for n, i in
                   re.findall(r'int ColorStateListItem_(\w+) ?= ?(\d+);', text))
        ids = sorted(ids + [LSTAR])
        old['android_lStar'] = LSTAR
        text = text.replace(m.group(0), 'public static final int[] ColorStateListItem = {\n    '
                            + ', '.join('0x%08x' % i for i in ids) + '\n  };')
        text = re.sub(r'(public static (?:final )?int ColorStateListItem_)(\w+)( ?= ?)\d+;',
                      lambda k: k.group(1) + k.group(2) + k.group(3) + str(ids.index(old[k.group(2)])) + ';', text)
        if 'ColorStateListItem_android_lStar' not in text:
            text = text.replace('public static final int[] ColorStateListItem =',
                                'public static final int ColorStateListItem_android_lStar = %d;\n    public static final int[] ColorStateListItem ='
                                % ids.index(LSTAR))
        open(path, 'w', encoding='utf-8').write(text)
