#!/usr/bin/env python3
"""Android part of the build: unpacks the AARs that Maven copied to target/aars,
puts their classes on the class path (target/classes, or target/test-classes for
test-only AARs), prepares their resources for Debian's aapt 1, and runs aapt to
write R for the app and every library package, and the resource package (.ap_)
that Robolectric's binary resource mode reads (test_config.properties).

Usage: python3 build/android.py <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

TEST_ONLY = ("monitor-",)
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
framework = sys.argv[1]

def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)

def classes_into(src_dir, out):
    jars = [os.path.join(src_dir, "classes.jar")] + glob.glob(os.path.join(src_dir, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith("/") or n.startswith("META-INF/") and not n.endswith(".kotlin_module"):
                        continue
                    z.extract(n, out)

def prepare_res(src, dst):
    """Rewrites what aapt 1 cannot read in a copy of a library's res folder."""
    macros = {}
    for f in glob.glob(os.path.join(src, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding="utf-8").read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
    for folder in os.listdir(src):
        q = re.search(r"-v(\d+)", folder)
        if q and int(q.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if not name.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            t = open(s, encoding="utf-8").read()
            for k, v in macros.items():
                t = t.replace("@macro/" + k, v)
            t = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", t, flags=re.S)
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', t)
            if folder.startswith("layout"):
                t = t.replace('"@id/', '"@+id/')
            t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", t)
            t = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", t)
            t = re.sub(r'<attr name="android:lStar"[^>]*/>', '<attr name="android_lStar" format="float"/>', t)
            open(d, "w", encoding="utf-8").write(t)

def main():
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(T, "aar", name)
        out = os.path.join(T, "test-classes" if name.startswith(TEST_ONLY) else "classes")
        # The stamp lives beside the unpacked classes, so that a cleaned class folder is filled again.
        stamp = os.path.join(out, ".aar-" + name)
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(dest, ignore_errors=True)
            unpack(aar, dest)
            classes_into(dest, out)
            if os.path.isdir(os.path.join(dest, "res")):
                prepare_res(os.path.join(dest, "res"), os.path.join(dest, "res-aapt"))
            os.makedirs(out, exist_ok=True)
            open(stamp, "w").close()
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        if name.startswith(TEST_ONLY):
            continue
        packages.append(pkg)
        if os.path.isdir(os.path.join(dest, "res-aapt")):
            res_dirs.append(os.path.join(dest, "res-aapt"))
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(T, "carnetvocal.ap_")
    assets = os.path.join(ROOT, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
           "-I", framework, "-J", gen, "-F", apk,
           "-S", os.environ.get("CARNET_RES", os.path.join(ROOT, "src", "main", "res"))]
    for r in res_dirs:
        cmd += ["-S", r]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    props = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=fr.dorlaren.carnetvocal\n")

main()
