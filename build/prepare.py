#!/usr/bin/env python3
"""Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources).

Maven copies the AARs to target/aar/{main,test}; this script
1. runs Jetifier on the AARs that still name android.support (SlidingUpPanel, uCrop),
2. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes),
3. mends the few library resources that Debian's aapt 10 can't read,
4. makes R (target/generated-sources/r) and target/resources.ap_ with aapt,
5. writes Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/android-framework-res/framework-res.apk'
BASE = os.getcwd()
TARGET = os.path.join(BASE, 'target')
AAR = os.path.join(TARGET, 'aar')
JETIFY = ('library-3.2.1.aar', 'ucrop-2.2.0.aar')
PACKAGE = 'com.pelnotra.player.mp3player.white'
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')


def jetify(aars):
    out_dir = os.path.join(AAR, 'jetified')
    os.makedirs(out_dir, exist_ok=True)
    args = []
    for path in aars:
        out = os.path.join(out_dir, os.path.basename(path))
        if not os.path.exists(out) or os.path.getmtime(out) < os.path.getmtime(path):
            args += [path, out]
    if args:
        subprocess.run(['java', '-cp', os.path.join(TARGET, 'jetifier', '*'),
                        os.path.join(BASE, 'build', 'Jetify.java')] + args, check=True)
    return [os.path.join(out_dir, os.path.basename(p)) for p in aars]


def unpack_classes(aar, unpacked, classes_dir):
    """Unzips the AAR, and its classes.jar and libs/*.jar into classes_dir."""
    with zipfile.ZipFile(aar) as z:
        z.extractall(unpacked)
    for jar in [os.path.join(unpacked, 'classes.jar')] + glob.glob(os.path.join(unpacked, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if not name.startswith('META-INF/') and not name.endswith('/'):
                        z.extract(name, classes_dir)


def drop_android_format(match):
    """<attr format="x" name="android:y"/> inside a styleable: aapt 10 takes it as a new definition."""
    attrs = match.group(1)
    if 'name="android:' in attrs:
        attrs = re.sub(r'\s*format="[^"]*"', '', attrs)
    return '<attr ' + attrs.strip() + '>'


def mend_library_res(src, dst):
    """Copies a library's res/ with the rewrites aapt 10 needs."""
    os.makedirs(dst, exist_ok=True)
    for folder in os.listdir(src):
        api = re.search(r'-v(\d+)(-|$)', folder)
        if api and int(api.group(1)) >= 30:
            continue  # these name framework resources of API 31 and later
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            source, dest = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if not folder.startswith('values') or not name.endswith('.xml'):
                shutil.copyfile(source, dest)
                continue
            with open(source, encoding='utf-8') as f:
                text = f.read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)',
                          lambda m: m.group(1) + re.sub(r'<attr ([^>]*)>', drop_android_format, m.group(2)) + m.group(3),
                          text, flags=re.S)
            with open(dest, 'w', encoding='utf-8') as f:
                f.write(text)


def main():
    main_aars = sorted(glob.glob(os.path.join(AAR, 'main', '*.aar')))
    to_jetify = [a for a in main_aars if os.path.basename(a) in JETIFY]
    main_aars = [a for a in main_aars if a not in to_jetify] + jetify(to_jetify)
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    unpacked_root = os.path.join(AAR, 'unpacked')
    res_root = os.path.join(AAR, 'res')
    shutil.rmtree(res_root, ignore_errors=True)

    res_dirs, packages, ids = [], [], set()
    for aar in main_aars:
        name = os.path.basename(aar)[:-4]
        unpacked = os.path.join(unpacked_root, name)
        unpack_classes(aar, unpacked, classes)
        r_txt = os.path.join(unpacked, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(unpacked, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
            with open(r_txt, encoding='utf-8') as f:
                ids.update(m.group(1) for m in re.finditer(r'^int id (\S+) ', f.read(), re.M))
        if os.path.isdir(os.path.join(unpacked, 'res')):
            res = os.path.join(res_root, name)
            mend_library_res(os.path.join(unpacked, 'res'), res)
            res_dirs.append(res)

    main_names = {os.path.basename(a) for a in glob.glob(os.path.join(AAR, 'main', '*.aar'))}
    for aar in sorted(glob.glob(os.path.join(AAR, 'test', '*.aar'))):
        if os.path.basename(aar) not in main_names:
            unpack_classes(aar, os.path.join(unpacked_root, 'test', os.path.basename(aar)[:-4]), test_classes)

    # Library layouts name ids that other libraries declare: declare them all once.
    ids_dir = os.path.join(res_root, '_ids', 'values')
    os.makedirs(ids_dir)
    with open(os.path.join(ids_dir, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n' + ''.join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids))
                + '</resources>\n')
    res_dirs.append(os.path.dirname(ids_dir))

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', MANIFEST, '-I', FRAMEWORK_RES, '-S', os.path.join(BASE, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['--extra-packages', ':'.join(sorted(set(packages))), '-J', gen,
                '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, os.path.join(TARGET, 'resources.ap_'), PACKAGE))


if __name__ == '__main__':
    main()
