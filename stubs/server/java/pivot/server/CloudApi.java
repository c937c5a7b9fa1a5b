// Stand-in for the cloud side the AWS SDK talks to (the cloud configuration names this server as
// its endpoint): the developer-identity token the web service hands out (users/{id}/cloudCredential),
// Cognito Identity (GetId, GetOpenIdToken, GetCredentialsForIdentity for a token the web service
// handed out; X-Amz-Target calls on "/")
// and S3 with path-style addresses "/<bucket>/<key>" (put, multipart upload, get with Range, head,
// delete), the objects kept as files under the data folder. Signatures are accepted unchecked.
package pivot.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static pivot.server.PivotServer.Call;
import static pivot.server.PivotServer.Raw;
import static pivot.server.Store.o;
import static pivot.server.Store.str;

class CloudApi {
    private static final String REGION = "us-east-1";

    static Object cloudCredential(Call c) {
        return o("credential", o("identityId", identityOf(c.store, c.user), "token", newToken(c.store, c.user)));
    }

    private static String identityOf(Store store, JsonObject user) {
        if (!user.has("_identityId")) {
            user.addProperty("_identityId", REGION + ":" + UUID.randomUUID());
        }
        return str(user, "_identityId");
    }

    private static String newToken(Store store, JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.obj("_cognitoTokens").addProperty(token, str(user, "userId"));
        return token;
    }

    // ---- Cognito Identity ----

    static Raw cognito(PivotServer server, String target, byte[] body) {
        Store store = server.store;
        JsonObject req = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject logins = req.has("Logins") ? req.getAsJsonObject("Logins") : new JsonObject();
        JsonObject reply;
        synchronized (store) {
            JsonObject user = null;
            for (Map.Entry<String, com.google.gson.JsonElement> login : logins.entrySet()) {
                String userId = str(store.obj("_cognitoTokens"), login.getValue().getAsString());
                user = userId == null ? null : store.user(Integer.parseInt(userId));
            }
            if (user == null || (req.has("IdentityId") && !str(req, "IdentityId").equals(identityOf(store, user)))) {
                Raw raw = new Raw(400, "application/x-amz-json-1.1", o("__type", "NotAuthorizedException",
                        "message", "Invalid login token.").toString().getBytes(StandardCharsets.UTF_8));
                raw.headers.put("x-amzn-ErrorType", "NotAuthorizedException");
                return raw;
            }
            String identity = identityOf(store, user);
            if (target.endsWith(".GetId")) {
                reply = o("IdentityId", identity);
            } else if (target.endsWith(".GetOpenIdToken")) {
                reply = o("IdentityId", identity, "Token", newToken(store, user));
            } else {
                reply = o("IdentityId", identity, "Credentials", o("AccessKeyId", "ASIA" + str(user, "userId") + "STANDIN",
                        "SecretKey", UUID.randomUUID().toString(), "SessionToken", UUID.randomUUID().toString(),
                        "Expiration", System.currentTimeMillis() / 1000 + 3600));
            }
        }
        return new Raw(200, "application/x-amz-json-1.1", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- S3 ----

    static byte[] object(PivotServer server, String bucket, String key) throws IOException {
        return server.store.readFile("s3/" + bucket, key);
    }

    static void putObject(PivotServer server, String bucket, String key, byte[] data) throws IOException {
        server.store.writeFile("s3/" + bucket, key, data);
    }

    static Raw s3(PivotServer server, HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod().toUpperCase();
        Map<String, String> q = PivotServer.parseQuery(ex.getRequestURI().getRawQuery());
        int slash = path.indexOf('/', 1);
        if (slash < 0 || slash == path.length() - 1) {
            // Any bucket name answers HEAD with 200, and any other bucket-level request except
            // ?location gets 404 NotImplemented. S3 instead answers HEAD for a missing bucket with
            // 404 and a GET on a bucket with its object listing.
            Raw bucket = path.length() < 2 ? xml(404, "<Error><Code>NoSuchBucket</Code></Error>")
                    : method.equals("HEAD") ? new Raw(200, "application/xml", new byte[0])
                    : q.containsKey("location") ? xml(200, "<LocationConstraint/>")
                    : xml(404, "<Error><Code>NotImplemented</Code><Message>Bucket listing is not served</Message></Error>");
            bucket.headers.put("x-amz-bucket-region", REGION);
            return bucket;
        }
        String bucket = path.substring(1, slash), key = path.substring(slash + 1);
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (sha != null && sha.startsWith("STREAMING-")) {
            body = unchunk(body);
        }
        File parts = server.store.file("s3-uploads", q.getOrDefault("uploadId", "none"));
        if (method.equals("POST") && q.containsKey("uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            return xml(200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + esc(key)
                    + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        } else if (method.equals("PUT") && q.containsKey("uploadId")) {
            // A part is stored under any uploadId, even one that was never initiated, whereas S3
            // rejects an unknown upload with NoSuchUpload.
            server.store.writeFile("s3-uploads/" + q.get("uploadId"), String.format("%05d", Integer.parseInt(q.get("partNumber"))), body);
            return etag(new Raw(200, null, null), body);
        } else if (method.equals("POST") && q.containsKey("uploadId")) {
            // Completion joins every stored part in part-number order and ignores the part list in
            // the request body, unlike S3, which uses only the listed parts and checks their
            // ETags.
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            String[] names = parts.list();
            java.util.Arrays.sort(names == null ? new String[0] : names);
            for (String name : names == null ? new String[0] : names) {
                all.write(java.nio.file.Files.readAllBytes(new File(parts, name).toPath()));
            }
            putObject(server, bucket, key, all.toByteArray());
            deleteTree(parts);
            // The ETag here is the MD5 of the whole object, while S3 gives a multipart object the
            // MD5 of its parts' MD5s followed by a dash and the part count.
            return xml(200, "<CompleteMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + esc(key)
                    + "</Key><ETag>\"" + md5(all.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
        } else if (method.equals("DELETE") && q.containsKey("uploadId")) {
            // Aborting an unknown upload still returns 204 here, where S3 answers NoSuchUpload.
            deleteTree(parts);
            return new Raw(204, null, null);
        } else if (method.equals("PUT")) {
            putObject(server, bucket, key, body);
            return etag(new Raw(200, null, null), body);
        } else if (method.equals("DELETE")) {
            server.store.file("s3/" + bucket, key).delete();
            return new Raw(204, null, null);
        }
        byte[] data = object(server, bucket, key);
        if (data == null) {
            return xml(404, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
                    + esc(key) + "</Key></Error>");
        }
        Raw raw = etag(new Raw(200, "application/octet-stream", data), data);
        raw.headers.put("Accept-Ranges", "bytes");
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        raw.headers.put("Last-Modified", http.format(server.store.file("s3/" + bucket, key).lastModified()));
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !method.equals("HEAD")) {
            String[] r = range.substring(6).split("-", -1);
            long from = r[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(r[1])) : Long.parseLong(r[0]);
            long to = r[0].isEmpty() || r[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r[1]), data.length - 1);
            if (from >= data.length || from > to) {
                Raw bad = xml(416, "<Error><Code>InvalidRange</Code><Message>The requested range is not satisfiable</Message></Error>");
                bad.headers.put("Content-Range", "bytes */" + data.length);
                return bad;
            }
            Raw part = new Raw(206, "application/octet-stream", java.util.Arrays.copyOfRange(data, (int) from, (int) to + 1));
            part.headers.putAll(raw.headers);
            part.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            return part;
        }
        return raw;
    }

    /** Removes the aws-chunked framing: "<hex size>;chunk-signature=...\r\n<data>\r\n" ... "0;...". */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = pos;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) {
                eol++;
            }
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static Raw etag(Raw raw, byte[] data) throws Exception {
        raw.headers.put("ETag", "\"" + md5(data) + "\"");
        return raw;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Raw xml(int status, String body) {
        return new Raw(status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }
}
