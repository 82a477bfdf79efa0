#!/usr/bin/env python3
"""Builds target/resources.ap_ with aapt2, its ids fixed to those of the committed R.java."""
import os, re, subprocess

os.makedirs("target", exist_ok=True)
entries = []
cls = None
for line in open("src/main/java/com/bm/yz/R.java", encoding="utf-8"):
	m = re.search(r"static final class (\w+)", line)
	if m:
		cls = m.group(1)
		continue
	m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
	if m and cls != "styleable":
		entries.append("com.bm.yz:%s/%s = 0x%08x" % (cls, m.group(1), int(m.group(2), 0)))
with open("target/stable-ids.txt", "w") as out:
	out.write("\n".join(entries) + "\n")
subprocess.run(["aapt2", "compile", "--dir", "src/main/res", "-o", "target/res.zip"], check=True)
subprocess.run(["aapt2", "link", "-o", "target/resources.ap_", "-I", "/usr/share/android-framework-res/framework-res.apk",
	"--manifest", "src/main/AndroidManifest.xml", "--stable-ids", "target/stable-ids.txt",
	"-A", "src/main/assets", "target/res.zip"], check=True)
