#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources), run as `python3 build/resources.py`.

Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
target/classes, links the app's resources and every library's resources with Debian's aapt into
target/resources.ap_, writes the library R classes to target/generated-sources/r, fails when an
id differs from the committed R.java, and points Robolectric at the manifest and the apk.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
APP_R = os.path.join(ROOT, "src", "main", "java", "mobi", "ixlarel", "my4d", "R.java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APK = os.path.join(TARGET, "resources.ap_")
GENERATED = os.path.join(TARGET, "generated-sources", "r")

# Framework names that the libraries and the manifest use but API 29's framework-res.apk lacks:
# these attrs and the system_* colours. Their ids are read from android.R in the android-all jar.
NEWER_ATTRS = {"lStar": "float", "dataExtractionRules": "reference"}


def unpack():
    """Returns (package, res folder) of each library with resources."""
    classes = os.path.join(TARGET, "classes")
    os.makedirs(classes, exist_ok=True)
    libraries = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        folder = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as archive:
            archive.extractall(folder)
        for jar in [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as archive:
                    for name in archive.namelist():
                        if not name.startswith("META-INF/"):
                            archive.extract(name, classes)
        symbols = os.path.join(folder, "R.txt")
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and os.path.exists(symbols) and os.path.getsize(symbols) > 0:
            with open(os.path.join(folder, "AndroidManifest.xml")) as manifest:
                package = re.search(r'package="([^"]+)"', manifest.read()).group(1)
            libraries.append((package, res))
    return libraries


def rewrite(libraries):
    """Copies each library's res, rewritten into what aapt v1 reads."""
    macros = {}
    macro = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
    for _, res in libraries:
        for path in glob.glob(os.path.join(res, "values*", "*.xml")):
            with open(path, encoding="utf-8") as file:
                macros.update(macro.findall(file.read()))
    copies = []
    for package, res in libraries:
        copy = os.path.join(TARGET, "lib-res", package)
        shutil.rmtree(copy, ignore_errors=True)
        shutil.copytree(res, copy)
        for path in glob.glob(os.path.join(copy, "*", "*.xml")):
            with open(path, encoding="utf-8") as file:
                text = file.read()
            if os.path.basename(os.path.dirname(path)).startswith("values"):
                text = macro.sub("", text)
                text = re.sub(r"<id(\s)", r'<item type="id"\1', text).replace("</id>", "</item>")
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                              r'<item type="dimen" name="\1">\2</item>', text)
                text = re.sub(r'<declare-styleable.*?</declare-styleable>',
                              lambda m: re.sub(r'<attr( format="[^"]*")? (name="android:[^"]+")'
                                               r'( format="[^"]*")?', r"<attr \2",
                                               m.group(0)), text, flags=re.S)
            else:
                text = text.replace('"@id/', '"@+id/')
            while "@macro/" in text:
                text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
            with open(path, "w", encoding="utf-8") as file:
                file.write(text)
        copies.append((package, copy))
    return copies


def android_ids(android_all, kind):
    listing = subprocess.run(["javap", "-classpath", android_all, "-constants", f"android.R${kind}"],
                             capture_output=True, text=True, check=True).stdout
    return {name: int(value) for name, value in re.findall(r"int (\w+) = (-?\d+);", listing)}


def framework_stub(android_all):
    """Builds a small "android" package with the framework names newer than API 29."""
    folder = os.path.join(TARGET, "android-stub")
    values = os.path.join(folder, "res", "values")
    os.makedirs(values, exist_ok=True)
    entries, public = [], []
    attrs = android_ids(android_all, "attr")
    for name, kind in NEWER_ATTRS.items():
        entries.append(f'<attr name="{name}" format="{kind}"/>')
        public.append(f'<public type="attr" name="{name}" id="0x{attrs[name]:08x}"/>')
    for name, value in sorted(android_ids(android_all, "color").items(), key=lambda item: item[1]):
        if name.startswith("system_"):
            entries.append(f'<color name="{name}">#ff808080</color>')
            public.append(f'<public type="color" name="{name}" id="0x{value:08x}"/>')
    with open(os.path.join(values, "values.xml"), "w") as file:
        file.write("<resources>\n" + "\n".join(entries + public) + "\n</resources>\n")
    with open(os.path.join(folder, "AndroidManifest.xml"), "w") as file:
        file.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    stub = os.path.join(TARGET, "android-stub.apk")
    run(["aapt", "package", "-f", "-x", "-M", os.path.join(folder, "AndroidManifest.xml"),
         "-S", os.path.join(folder, "res"), "-F", stub])
    return stub


def run(command):
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed: " + " ".join(command[:2]))


def ids(path, pattern):
    table = {}
    kind = None
    with open(path, encoding="utf-8") as file:
        for line in file:
            match = re.search(r"class (\w+)", line)
            if match:
                kind = match.group(1)
                continue
            match = re.search(pattern, line)
            if match and kind:
                table[(kind, match.group(1))] = int(match.group(2), 0)
    return table


def main():
    libraries = rewrite(unpack())
    stub = framework_stub(sys.argv[1])
    shutil.rmtree(GENERATED, ignore_errors=True)
    os.makedirs(GENERATED)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
               "-M", MANIFEST, "-S", APP_RES]
    for _, res in libraries:
        command += ["-S", res]
    command += ["--extra-packages", ":".join(package for package, _ in libraries),
                "-I", stub, "-I", FRAMEWORK, "-F", APK, "-J", GENERATED]
    run(command)
    generated_r = os.path.join(GENERATED, "mobi", "ixlarel", "my4d", "R.java")
    compiled = ids(generated_r, r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);")
    committed = ids(APP_R, r"int (\w+) = (\d+);")
    wrong = [f"R.{kind}.{name}: R.java {value:#x}, compiled {compiled[(kind, name)]:#x}"
             for (kind, name), value in committed.items()
             if (kind, name) in compiled and compiled[(kind, name)] != value]
    if wrong:
        sys.exit("Compiled resource ids differ from R.java:\n" + "\n".join(wrong))
    # The app's R is the committed one.
    os.remove(generated_r)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as file:
        file.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n"
                   "android_custom_package=mobi.ixlarel.my4d\n")


if __name__ == "__main__":
    main()
