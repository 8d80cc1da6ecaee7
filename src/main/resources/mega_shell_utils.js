(function (g) {
    // Start-up script of the program's mongo shell sessions (mongosh). It defines two helpers
    // whose names carry a per-session id: t3_getStatus_<id>() prints the connection status and
    // t3_captureEnv_<id>() prints the user's variables, both as one line of JSON. It is one
    // expression, so loading it prints nothing but an empty line.
    var builtins = new Set(Object.keys(g).concat(["db", "prompt", "tojson"]));

    // the legacy shell's tojson(value, indent, nolint), which mongosh lacks: with nolint, one line
    g.tojson = function (x, indent, nolint) {
        return EJSON.stringify(x, null, nolint ? 0 : 2);
    };

    g.t3_getStatus_@GET_STATUS_UUID@ = function () {
        var s = {statusOk: false, host: "", process: "", version: "", state: "", db: "", users: ""};
        try {
            if (typeof db !== "undefined" && db && db.getMongo) {
                var m = db.getMongo();
                var master = db.getSiblingDB("admin").runCommand({isMaster: 1});
                s.statusOk = master.ok == 1;
                s.host = String(m.host || String(m._uri || "")
                    .replace(/^mongodb(\+srv)?:\/\/([^@\/]*@)?/, "").split(/[\/?]/)[0]);
                s.process = master.msg === "isdbgrid" ? "mongos" : "mongod";
                s.version = String(db.version());
                s.state = master.setName ? (master.ismaster ? "PRIMARY" : (master.secondary ? "SECONDARY" : "OTHER")) : "";
                s.db = String(db.getName());
                try {
                    var auth = db.runCommand({connectionStatus: 1}).authInfo;
                    s.users = auth.authenticatedUsers.map(function (u) { return u.user + "@" + u.db; }).join(",");
                } catch (e) {
                    s.users = "";
                }
            }
        } catch (e) {
            s.statusOk = false;
        }
        print(JSON.stringify(s));
    };

    g.t3_captureEnv_@CAPTURE_ENV_UUID@ = function () {
        var env = {"": []};
        Object.keys(g).forEach(function (name) {
            if (builtins.has(name)) {
                return;
            }
            var v = g[name];
            var t = typeof v;
            var entry = [name, t];
            if (t === "number" || t === "boolean" || t === "string") {
                entry.push(String(v).substring(0, 100));
            }
            env[""].push(entry);
            if (t === "object" && v !== null && !Array.isArray(v)) {
                env[name] = Object.keys(v).slice(0, 100).map(function (k) { return [k, typeof v[k]]; });
            }
        });
        print(JSON.stringify(env));
    };

    disableTelemetry();
})(globalThis)
