#!/usr/bin/env python3
"""Merges the classes of every AAR in <target>/aars into <target>/classes (the android-libs jar) and
keeps each AAR's res/ under <target>/aar-res/<name>/res for aapt; aar-res/list.txt names each res
folder with the library's package. Kotlin module files that clash by name are kept under a new name."""
import io, os, re, shutil, sys, zipfile

target = os.path.abspath(sys.argv[1])
classes = os.path.join(target, 'classes')
res_root = os.path.join(target, 'aar-res')
os.makedirs(classes, exist_ok=True)
os.makedirs(res_root, exist_ok=True)


def merge_jar(data, name):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            path = entry.filename
            if entry.is_dir() or path == 'META-INF/MANIFEST.MF':
                continue
            if path.startswith('META-INF/') and path.endswith('.kotlin_module'):
                if os.path.exists(os.path.join(classes, path)):
                    path = path[:-len('.kotlin_module')] + '_' + name + '.kotlin_module'
            out = os.path.join(classes, path)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(entry))


def sanitize(base):
    """Rewrites what Debian's aapt (v1) can't read: folders for API 30 and up, lStar, <id> tags, <macro> values (inlined where used), percent dimens, a
    format on android: attributes and repeated attributes in one declare-styleable."""
    files = []
    for d in os.listdir(os.path.join(base, 'res')):
        v = re.search(r'-v(\d+)$', d)
        if v and int(v.group(1)) >= 30:
            shutil.rmtree(os.path.join(base, 'res', d))
    for d, _, fs in os.walk(base):
        files += [os.path.join(d, f) for f in fs if f.endswith('.xml')]
    macros, fractions = {}, set()
    for p in files:
        text = open(p, encoding='utf-8').read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2).strip()
        fractions.update(re.findall(r'<dimen name="([^"]+)">[^<]*%</dimen>', text))
    for p in files:
        text = open(p, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', new)
        for _ in range(5):
            new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'\s(android:lStar)="[^"]*"', '', new)
        new = re.sub(r'<item name="android:lStar">[^<]*</item>', '', new)
        new = re.sub(r'<attr name="android:lStar"\s*/>', '', new)
        new = re.sub(r'="@id/', '="@+id/', new)
        new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<fraction name="\1">\2</fraction>', new)
        new = re.sub(r'@dimen/([\w.]+)', lambda m: ('@fraction/' if m.group(1) in fractions else '@dimen/') + m.group(1), new)

        def dedupe(m):
            seen = set()

            def one(a):
                if a.group(1) in seen:
                    return ''
                seen.add(a.group(1))
                return a.group(0)
            return re.sub(r'<attr name="([^"]+)"\s*/>', one, m.group(0))
        new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, new, flags=re.S)
        if new != text:
            open(p, 'w', encoding='utf-8').write(new)


lines = []
for aar in sorted(os.listdir(os.path.join(target, 'aars'))):
    if not aar.endswith('.aar'):
        continue
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(target, 'aars', aar)) as z:
        names = z.namelist()
        if 'classes.jar' in names:
            merge_jar(z.read('classes.jar'), name)
        for n in names:
            if n.startswith('libs/') and n.endswith('.jar'):
                merge_jar(z.read(n), name + '_' + os.path.basename(n)[:-4])
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        manifest = z.read('AndroidManifest.xml').decode('utf-8', 'replace')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if res:
            base = os.path.join(res_root, name)
            for n in res:
                out = os.path.join(base, n)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, 'wb') as f:
                    f.write(z.read(n))
            sanitize(base)
            lines.append(f'{base}/res\t{package}\n')
with open(os.path.join(res_root, 'list.txt'), 'w') as f:
    f.writelines(lines)
