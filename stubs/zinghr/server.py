"""Stand-in for the ZingHR leave transactions API: checks the subscription name and token of
../settings.json and answers the leave transactions of leaves.json whose dates overlap the
requested fromDate..toDate range."""
import json
import sys
from datetime import date
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

HERE = Path(__file__).parent
SETTINGS = json.loads((HERE.parent / "settings.json").read_text())["zinghr"]


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != SETTINGS["leavePath"]:
            return self.answer(404, {"message": "not found"})
        request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        if request.get("subscriptionName") != SETTINGS["subscriptionName"] or request.get("token") != SETTINGS["token"]:
            return self.answer(401, {"message": "invalid subscription or token"})
        try:
            start, end = date.fromisoformat(request["fromDate"]), date.fromisoformat(request["toDate"])
        except (KeyError, TypeError, ValueError):
            return self.answer(400, {"message": "fromDate and toDate are required as yyyy-MM-dd"})
        leaves = json.loads((HERE / "leaves.json").read_text())
        self.answer(200, {"leaveTransactions": [leave for leave in leaves if
                                                date.fromisoformat(leave["fromDate"]) <= end
                                                and date.fromisoformat(leave["toDate"]) >= start]})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else SETTINGS["port"]
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
