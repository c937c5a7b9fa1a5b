// Stand-in for the web service's user and account calls: authenticate, forgot and change password,
// profile fields, profile and avatar, available and current customer, configuration (types 1-3),
// feedback, push settings and device tokens, crash reports, the home dashboard and the SpotFire
// report list.
package pivot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import static pivot.server.PivotServer.ApiError;
import static pivot.server.PivotServer.Call;
import static pivot.server.Store.bool;
import static pivot.server.Store.num;
import static pivot.server.Store.o;
import static pivot.server.Store.str;

class AccountApi {
    private static final long DAY = 24L * 3600 * 1000;

    static void register(PivotServer s) {
        s.route("GET", "users/authenticate", PivotServer.SELF, AccountApi::authenticate);
        s.route("GET", "users/*/password", PivotServer.OPEN, AccountApi::forgotPassword);
        s.route("PUT", "users/*/password", AccountApi::changePassword);
        s.route("GET", "users/*/profileItemOptions", c -> o("userProfileOptions", c.store.obj("profileItemOptions")));
        s.route("PUT", "users/*/profile", AccountApi::updateProfile);
        s.route("PUT", "users/*/profile/avatar", AccountApi::uploadAvatar);
        s.route("PUT", "users/*/profile/pushNotificationSettings", c -> {
            JsonElement items = c.json();
            if (items != null && items.isJsonArray()) {
                c.user.getAsJsonObject("profile").add("pushNotificationSettingItems", items);
            }
            return null;
        });
        s.route("GET", "users/*/availableCustomers", AccountApi::availableCustomers);
        s.route("GET", "users/*/currentCustomer", c -> o("customerInfo", customerInfo(c, c.user)));
        s.route("PUT", "users/*/currentCustomer", AccountApi::switchCustomer);
        s.route("GET", "configuration", AccountApi::configuration);
        s.route("POST", "users/*/feedback", c -> {
            JsonObject f = c.jsonObject();
            f.addProperty("userId", c.userId());
            f.addProperty("time", System.currentTimeMillis());
            c.store.arr("feedback").add(f);
            return null;
        });
        s.route("POST", "users/*/deviceToken", c -> {
            deviceTokens(c, true);
            return null;
        });
        s.route("DELETE", "users/*/deviceToken", c -> {
            deviceTokens(c, false);
            return null;
        });
        s.route("POST", "logs/crashReport", PivotServer.OPEN, c -> {
            JsonObject log = c.jsonObject();
            log.addProperty("time", System.currentTimeMillis());
            c.store.arr("crashReports").add(log);
            return null;
        });
        s.route("GET", "users/*/dashboard", AccountApi::dashboard);
        s.route("GET", "users/*/reports", AccountApi::reports);
        s.route("GET", "users/*/reports/*", c -> o("reportDetail", reportDetail(c, report(c, c.seg(3)))));
        s.route("GET", "users/*/cloudCredential", CloudApi::cloudCredential);
    }

    private static Object authenticate(Call c) throws Exception {
        JsonObject user = c.server.authenticate(c, true);
        JsonObject reply = o("userDetail", userDetail(c, user));
        String sso = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("_sso", sso);
        user.addProperty("_lastLogin", System.currentTimeMillis());
        reply.addProperty("_setCookie", "PivotSSO=" + sso + "; Path=/; HttpOnly");
        return reply;
    }

    static JsonObject userDetail(Call c, JsonObject user) {
        JsonObject profile = user.getAsJsonObject("profile").deepCopy();
        profile.addProperty("avatarUrl", abs(c, str(profile, "avatarUrl")));
        profile.addProperty("avatarThumbnailUrl", abs(c, str(profile, "avatarThumbnailUrl")));
        return o("userId", num(user, "userId"), "userName", str(user, "userName"),
                "firstName", str(user, "firstName"), "lastName", str(user, "lastName"),
                "email", str(user, "email"), "isSuperAdmin", bool(user, "isSuperAdmin"),
                "isPEUser", bool(user, "isPEUser"), "pwordExpiration", Store.lng(user, "pwordExpiration"),
                "pwordForceChange", bool(user, "pwordForceChange"), "permission", user.get("permission"),
                "profile", profile, "customerInfo", customerInfo(c, user));
    }

    static JsonObject customerInfo(Call c, JsonObject user) {
        JsonObject customer = c.store.customer(num(user, "customerId")).deepCopy();
        customer.addProperty("customerLogoUrl", abs(c, str(customer, "customerLogoUrl")));
        return o("customer", customer, "isCSR", bool(user, "isCSR"), "isEHSAdmin", bool(user, "isEHSAdmin"),
                "allowInitialConversation", bool(user, "allowInitialConversation"));
    }

    /** A URL the app can load: the server's own paths are made absolute. */
    static String abs(Call c, String url) {
        return url != null && url.startsWith("/") ? c.base() + url : url;
    }

    private static Object forgotPassword(Call c) {
        String email = c.seg(1);
        JsonObject user = c.store.first("users", "email", email);
        if (user == null) {
            user = c.store.findUser(email);
        }
        if (user == null || !email.equalsIgnoreCase(str(user, "email"))) {
            throw new ApiError(1001, "The e-mail address does not exist");
        }
        c.store.arr("mails").add(o("to", str(user, "email"), "subject", "Reset your password",
                "token", UUID.randomUUID().toString(), "time", System.currentTimeMillis()));
        return null;
    }

    /** The body is the new password as the app's DESKeyEncrypt gives it; it is kept in that form. */
    private static Object changePassword(Call c) throws Exception {
        String encrypted = c.jsonString();
        if (encrypted == null || encrypted.isEmpty()) {
            throw new ApiError(1005, "The new password is not valid");
        }
        JsonObject user = c.user;
        JsonArray history = Store.arr(user, "_passwordHistory");
        String current = PivotServer.encryptedPassword(user);
        if (encrypted.equals(current) || Store.contains(history, encrypted)) {
            throw new ApiError(1007, "The password has been used recently");
        }
        history.add(current);
        user.addProperty("password", encrypted);
        user.addProperty("_encrypted", true);
        user.addProperty("pwordForceChange", false);
        user.addProperty("pwordExpiration", System.currentTimeMillis() + 90 * DAY);
        return null;
    }

    private static Object updateProfile(Call c) {
        JsonObject profile = c.user.getAsJsonObject("profile");
        for (Map.Entry<String, JsonElement> e : c.jsonObject().entrySet()) {
            if (!e.getKey().startsWith("avatar")) {
                profile.add(e.getKey(), e.getValue());
            }
        }
        return null;
    }

    private static Object uploadAvatar(Call c) throws Exception {
        byte[] image = multipartPart(c, "image");
        if (image == null || image.length == 0) {
            throw new ApiError(-1, "No image in the request");
        }
        String name = c.userId() + "-" + System.currentTimeMillis();
        c.store.writeFile("avatars", name + ".jpg", image);
        c.store.writeFile("avatars", name + "-thumb.jpg", WebPages.thumbnail(image, 128));
        JsonObject profile = c.user.getAsJsonObject("profile");
        profile.addProperty("avatarUrl", "/PivotWebService/files/avatars/" + name + ".jpg");
        profile.addProperty("avatarThumbnailUrl", "/PivotWebService/files/avatars/" + name + "-thumb.jpg");
        return o("imageUrl", abs(c, str(profile, "avatarUrl")), "thumbnailUrl", abs(c, str(profile, "avatarThumbnailUrl")));
    }

    /** The bytes of one named part of a multipart/form-data body. */
    static byte[] multipartPart(Call c, String partName) {
        String type = c.headers.getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        for (int start = body.indexOf(boundary); start >= 0; ) {
            int next = body.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = body.substring(start + boundary.length(), next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0 && part.substring(0, headerEnd).contains("name=\"" + partName + "\"")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next;
        }
        return null;
    }

    private static Object availableCustomers(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement id : Store.arr(c.user, "customers")) {
            JsonObject cu = c.store.customer(id.getAsInt());
            if (cu != null) {
                list.add(o("customerId", num(cu, "customerId"), "customerName", str(cu, "customerName"),
                        "customerLogoUrl", abs(c, str(cu, "customerLogoUrl")), "locationId", num(cu, "locationId")));
            }
        }
        return o("availableCustomers", list);
    }

    private static Object switchCustomer(Call c) {
        int customerId = num(c.jsonObject(), "customerId");
        if (c.store.customer(customerId) == null
                || !Store.contains(Store.arr(c.user, "customers"), String.valueOf(customerId))) {
            throw new ApiError(1006, "The customer is not available");
        }
        c.user.addProperty("customerId", customerId);
        return o("customerInfo", customerInfo(c, c.user));
    }

    private static Object configuration(Call c) {
        String type = c.q("type", "1");
        JsonObject conf = c.store.obj("configuration").getAsJsonObject(type);
        if (conf == null) {
            throw new ApiError(-1, "Unknown configuration type " + type);
        }
        conf = conf.deepCopy();
        if (conf.has("cloudConfiguration")) {
            conf.getAsJsonObject("cloudConfiguration").addProperty("endpoint", c.base());
        }
        return conf;
    }

    private static void deviceTokens(Call c, boolean add) {
        JsonArray tokens = Store.arr(c.user, "_deviceTokens");
        String token = c.q("deviceToken");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (str(tokens.get(i).getAsJsonObject(), "deviceToken").equals(String.valueOf(token))) {
                tokens.remove(i);
            }
        }
        if (add) {
            tokens.add(o("platform", c.qInt("platform", 0), "deviceToken", String.valueOf(token),
                    "providerUserId", c.q("providerUserId")));
        }
    }

    private static Object dashboard(Call c) {
        JsonObject arc = new JsonObject();
        String[] types = {"ADD", "CHANGE", "DELETE"};
        for (int t = 1; t <= 3; t++) {
            arc.add(types[t - 1], o("TotalCount", ArcApi.myRequests(c, t).size()));
        }
        JsonObject service = o("UPCOMING", o("TotalCount", ServiceApi.myCalls(c).size()));
        return o("arcRequest", o("TypedItems", arc), "serviceCall", o("TypedItems", service),
                "notifications", o("unReadNumber", ServiceApi.unreadCount(c), "notifications", new JsonArray()));
    }

    private static JsonObject report(Call c, String id) {
        JsonObject r = c.store.first("reports", "id", id);
        if (r == null) {
            throw new ApiError(1008, "No such report");
        }
        return r;
    }

    private static JsonObject reportDetail(Call c, JsonObject r) {
        JsonObject d = r.deepCopy();
        d.addProperty("descriptionBaseUrl", c.base() + "/spotfire/");
        d.addProperty("launchUrl", c.base() + "/spotfire/reports/" + str(r, "key"));
        return d;
    }

    private static Object reports(Call c) {
        JsonArray list = new JsonArray();
        JsonObject def = null;
        for (JsonObject r : Store.list(c.store.arr("reports"))) {
            list.add(o("id", num(r, "id"), "name", str(r, "name")));
            if (def == null || bool(r, "_default")) {
                def = r;
            }
        }
        return o("availableReports", list, "defaultReportDetail", def == null ? null : reportDetail(c, def));
    }
}
