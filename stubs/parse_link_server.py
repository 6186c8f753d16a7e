#!/usr/bin/env python3
"""Stand-in for the charging app's parse-link server, which cannot be had here.

Answers POST /scan/parseLink (form field `link`) as ScanApi expects, parsing for real: a link
of ScanWindow.WX_CODE_URL's form carrying sId=<number>, or a bare charger number as typed,
gives succStat 0 with that number as connectorId; any other text gives succStat 1 and a reason.
Usage: python3 stubs/parse_link_server.py [port]   (default 18080, as res/values api_base_url)
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

WX_CODE_URL = "http://scan.example/wxmp/view/wxCode.ac?"


def parse_link(link):
    number = link.strip()
    if link.startswith(WX_CODE_URL):
        number = parse_qs(urlsplit(link).query).get("sId", [""])[0]
    if re.fullmatch(r"[0-9]+", number):
        return {"succStat": 0, "connectorId": int(number), "failReasonMsg": ""}
    return {"succStat": 1, "failReasonMsg": "Not a charger code: " + link}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/scan/parseLink":
            self.send_error(404)
            return
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        body = json.dumps({"data": parse_link(form.get("link", [""])[0])}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    HTTPServer(("localhost", port), Handler).serve_forever()
