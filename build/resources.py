#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied, compiles the app's and their resources
with Debian's aapt v1 into R.java files and a resource package, and tells Robolectric where the
package and the manifest are.

Usage: resources.py <project dir> <target dir> <app package>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
OWN_R = {"androidx.cardview"}  # its R.java ships with the sources, with fixed ids


def unpack(aar, into, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    jars = [os.path.join(into, "classes.jar")] + glob.glob(os.path.join(into, "libs", "*.jar"))
    for jar in filter(os.path.exists, jars):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF")])


def fix_res(res):
    """Rewrites what aapt v1 (Android 10) can't read in a library's resources."""
    for d in glob.glob(os.path.join(res, "*-v3[0-9]*")):
        shutil.rmtree(d)
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = original = f.read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
            text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
            text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
        else:
            text = text.replace('"@id/', '"@+id/')
        if text != original:
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)


def main(project, target, app_package):
    classes = os.path.join(target, "classes")
    unpacked = os.path.join(target, "aar")
    shutil.rmtree(unpacked, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "**", "*.aar"), recursive=True)):
        into = os.path.join(unpacked, os.path.basename(os.path.dirname(aar)))
        unpack(aar, into, classes)
        res = os.path.join(into, "res")
        if os.path.isdir(res):
            fix_res(res)
            res_dirs.append(res)
        r_txt = os.path.join(into, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(into, "AndroidManifest.xml"), encoding="utf-8") as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            if package not in OWN_R and package not in packages:
                packages.append(package)

    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
               "-J", gen, "-F", apk, "-S", os.path.join(project, "src", "main", "res")]
    for res in res_dirs:
        command += ["-S", res]
    command += ["--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
                f"android_custom_package={app_package}\n")


if __name__ == "__main__":
    main(*sys.argv[1:4])
