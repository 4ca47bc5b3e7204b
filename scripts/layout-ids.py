#!/usr/bin/env python3
"""Lists the view ids the Java code looks up (findViewById with R.id names, numbers pinned in
public.xml, or id constants) that are missing from the layout it shows, or held there as a view
of another type than the code casts to. A lookup on the screen itself is checked against the
layouts the file sets as content, one on a view it inflated or a dialog it filled against that
layout, any other (a screen passed in, a row) against every layout. Run after a build (the class
tree comes from target/classes and android-all):
    python3 scripts/layout-ids.py
"""
import glob, os, re, subprocess
import xml.etree.ElementTree as ET

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
A = '{http://schemas.android.com/apk/res/android}'

numbers = {}  # pinned number -> (type, name)
for e in ET.parse('src/main/res/values/public.xml').getroot():
    numbers[str(int(e.get('id'), 16))] = (e.get('type'), e.get('name'))

views, roots = {}, {}  # layout -> {id: tag}, layout -> the id of its root view
for f in glob.glob('src/main/res/layout*/*.xml') + glob.glob('target/aar-x/*/res/layout*/*.xml'):
    ids = views.setdefault(os.path.basename(f)[:-4], {})
    root = ET.parse(f).getroot()
    roots[os.path.basename(f)[:-4]] = (root.get(A + 'id') or '/').split('/')[1]
    for e in root.iter():
        i = e.get(A + 'id') or ''
        if '/' in i and not i.startswith('@android:'):
            ids[i.split('/')[1]] = e.tag

sources = {f: open(f, encoding='utf-8', errors='replace').read() for f in glob.glob('src/main/java/**/*.java', recursive=True)}
consts = {}  # Class.NAME -> R.type.name or number
for f, text in sources.items():
    for name, value in re.findall(r'static\s+final\s+int\s+(\w+)\s*=\s*([\w.]+)\s*;', text):
        consts[os.path.basename(f)[:-5] + '.' + name] = value

def resolve(ref, kind):
    ref = consts.get(ref, ref)
    if ref.isdigit():
        t, name = numbers.get(ref, (None, None))
        return name if t == kind else None
    m = re.fullmatch(r'(?:[\w.]+\.)?R\.%s\.(\w+)' % kind, ref)
    return m and m.group(1)

cp = ':'.join(['target/classes'] + glob.glob(os.path.expanduser('~/.m2/repository/org/robolectric/android-all/*/*.jar')))
supers = {}
def ancestors(cls):
    chain = []
    while cls and cls not in chain:
        chain.append(cls)
        if cls not in supers:
            out = subprocess.run(['javap', '-cp', cp, cls], capture_output=True, text=True).stdout
            m = re.search(r'class \S+ extends ([\w.$]+)', out)
            supers[cls] = m and m.group(1)
        cls = supers[cls]
    return chain

def tag_class(tag):
    if '.' in tag:
        return tag
    return ('android.webkit.' if tag == 'WebView' else 'android.view.' if tag in ('View', 'ViewStub', 'SurfaceView', 'TextureView') else 'android.widget.') + tag

def cast_class(name, text, f):
    if '.' in name:
        return name
    m = re.search(r'import\s+([\w.]+\.%s)\s*;' % name, text)
    if m:
        return m.group(1)
    if os.path.exists(os.path.join(os.path.dirname(f), name + '.java')):
        return re.search(r'package\s+([\w.]+)', text).group(1) + '.' + name
    return tag_class(name)

for f in sorted(sources):
    text = sources[f]
    # the layouts the screen shows, and those inflated into a variable or set on a dialog
    screen = {resolve(r, 'layout') for r in re.findall(r'(?<![\w.])(?:this\.)?setContentView\(\s*([\w.]+)', text)} - {None}
    held = {}
    inflated = {roots.get(resolve(r, 'layout')) for r in re.findall(r'inflate\(\s*([\w.]+)', text)}
    for v, r in re.findall(r'(\w+)\s*=\s*[^;]*?\binflate\(\s*([\w.]+)', text) + re.findall(r'(\w+)\.setContentView\(\s*([\w.]+)', text):
        if resolve(r, 'layout'):
            held.setdefault(v, set()).add(resolve(r, 'layout'))
    for m in re.finditer(r'findViewById\(\s*([\w.]+)\s*\)', text):
        vid = resolve(m.group(1), 'id')
        if not vid:
            continue
        line = text.count('\n', 0, m.start()) + 1
        receiver = re.search(r'((?:\w+(?:\([^()]*\))?\s*\.\s*)*)$', text[max(0, m.start() - 300):m.start()]).group(1)
        before = text[max(0, m.start() - 300):m.start() - len(receiver)]
        last = re.sub(r'\s', '', receiver).rstrip('.').split('.')[-1]
        if before.rstrip().endswith('.'):
            last = None  # the view of a longer expression
        own = held.get(last) if last in held else screen if last in ('', 'this', 'activity', 'act', 'getActivity()') else None
        shown = {l: views[l] for l in own or () if l in views} or views
        c = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*\(?\s*$', before) or re.search(r'\b([A-Z][\w.]*)[ \t]+\w+[ \t]*=\s*$', before)
        holders = {l: ids[vid] for l, ids in shown.items() if vid in ids}
        if not holders and (vid in inflated or re.search(r'inflate\(\s*[\w.]+\s*,\s*(\(\s*ViewGroup\s*\)\s*)?$', before)):
            continue  # a popup's own root, looked up on the screen as the parent to inflate it in
        if not holders:
            elsewhere = sorted(l for l, ids in views.items() if vid in ids)
            print('%s:%d: %s not in %s%s' % (f, line, vid, ', '.join(sorted(own or ())) or 'any layout',
                                            '; in ' + ', '.join(elsewhere) if elsewhere else ''))
        elif c and c.group(1) not in ('View', 'Object'):
            want = cast_class(c.group(1), text, f)
            for l, tag in sorted(holders.items()):
                if want not in ancestors(tag_class(tag)):
                    print('%s:%d: %s is %s in %s, the code takes %s' % (f, line, vid, tag, l, want))
