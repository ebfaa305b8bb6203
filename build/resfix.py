"""Rewrites an AAR's res/ into a form Debian's aapt (aapt1) reads: <id> tags become items, @id/ in layouts declares,
<macro>s are inlined where referenced, android:lStar (API 31) is left out (rfix.py adds it to R), and attrs repeated in one declare-styleable are dropped."""
import os, re, sys, shutil

src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
# Debian's framework-res predates API 31: resources for newer API levels are left out
shutil.copytree(src, dst, ignore=lambda d, names: [n for n in names
                if any(int(v) > 30 for v in re.findall(r'-v(\d+)', n))])
macros = {}
files = [os.path.join(r, f) for r, _, fs in os.walk(dst) for f in fs if f.endswith('.xml')]
for f in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[name] = value.strip()
def styleable(m):
    seen, out = set(), []
    for line in m.group(0).split('\n'):
        a = re.search(r'<attr name="([^"]+)"', line)
        if a and not line.lstrip().startswith('<attr name="' + a.group(1) + '" format') and a.group(1) in seen:
            continue
        if a:
            seen.add(a.group(1))
        out.append(line)
    return '\n'.join(out)
for f in files:
    text = open(f, encoding='utf-8').read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
    new = new.replace('<attr name="android:lStar"/>', '')
    new = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', new)
    if '/values' not in f:
        new = new.replace('"@id/', '"@+id/')
    new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', new)
    for _ in range(3):
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, new, flags=re.S)
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
