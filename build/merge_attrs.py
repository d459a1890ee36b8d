"""Copies each AAR's res dir and turns an attr that a later AAR (read first by aapt) defines into a
plain reference, as aapt 1 takes a definition only once."""
import os, re, shutil, sys

work, listing = sys.argv[1], sys.argv[2]
attr = re.compile(r'<attr\s([^>]*?)\s*(/>|>.*?</attr>)', re.S)
defined = set()
for line in reversed(open(listing).readlines()):
    name = line.split()[0]
    dest = os.path.join(work, 'res', name)
    shutil.copytree(os.path.join(work, name, 'res'), dest)
    seen = set()
    for folder in sorted(os.listdir(dest)):
        if not folder.startswith('values'):
            continue
        for f in os.listdir(os.path.join(dest, folder)):
            path = os.path.join(dest, folder, f)
            text = open(path, encoding='utf-8').read()

            def fix(m):
                name = re.search(r'name="([^"]+)"', m.group(1)).group(1)
                full = 'format=' in m.group(1) or m.group(2) != '/>'
                if full and name in defined:
                    return '<attr name="%s"/>' % name
                if full:
                    seen.add(name)
                return m.group(0)
            open(path, 'w', encoding='utf-8').write(attr.sub(fix, text))
    defined |= seen
