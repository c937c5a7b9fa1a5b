// Stand-in for the web service's equipment registration and change requests (ARC): new add /
// change / remove requests, resubmission with status changes and note logs (a request moved to a
// final status is applied to the equipment list), the user's lists, the lists by tag, notify
// e-mails, the ARC configuration, the customer's device type group and contract renewal window.
package pivot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static pivot.server.PivotServer.ApiError;
import static pivot.server.PivotServer.Call;
import static pivot.server.Store.bool;
import static pivot.server.Store.lng;
import static pivot.server.Store.num;
import static pivot.server.Store.o;
import static pivot.server.Store.str;

class ArcApi {
    /** Keys the app sends back that are the server's to keep. */
    private static final String[] CLIENT_ONLY = {"photo", "mNotify", "showInitialValue", "addNextSystemComponent",
            "statusChangeLog", "externalNoteHistory", "internalNoteHistory", "createBy", "userCanAccessRequest",
            "originalEquipmentDetail", "requestType", "requestId", "status", "locked", "internalStatus",
            "internalStatusName", "userGroup", "userGroupName", "requestDate", "updatedTime"};

    static void register(PivotServer s) {
        s.route("GET", "ARCConfig", c -> o("config", c.store.obj("arcConfig")));
        s.route("GET", "customers/*/DeviceTypeGroup", c -> o("result", num(customer(c), "_deviceTypeGroup")));
        s.route("GET", "customers/*/ContractRenewal", c -> o("contractRenewal", customer(c).get("_contractRenewal")));
        s.route("POST", "equipments/Request", c -> {
            JsonObject r = o("requestId", UUID.randomUUID().toString().toUpperCase(), "requestType", c.qInt("type", 1),
                    "_customerId", num(c.user, "customerId"), "requestDate", System.currentTimeMillis(),
                    "createBy", userSummary(c, c.user));
            validate(c, r, c.jsonObject());
            c.store.arr("arcRequests").add(r);
            update(c, r, c.jsonObject(), statusItem(c, "30834056-B55C-45BB-BBBD-9A13895A12DD"));
            return null;
        });
        s.route("GET", "EquipmentRequests/ARCRequestSummary", ArcApi::myList);
        s.route("GET", "EquipmentRequests/ARCRequestTotalCount", c -> {
            JsonObject typed = new JsonObject();
            String[] types = {"ADD", "CHANGE", "DELETE"};
            for (int t = 1; t <= 3; t++) {
                typed.add(types[t - 1], o("TotalCount", myRequests(c, t).size()));
            }
            return o("arcRequest", o("TypedItems", typed));
        });
        s.route("GET", "EquipmentRequests", ArcApi::listByTag);
        s.route("GET", "EquipmentRequests/*", ArcApi::request);
        s.route("POST", "EquipmentRequests/*", c -> {
            JsonObject r = accessible(c, c.seg(1));
            JsonObject body = c.jsonObject();
            JsonObject change = body.getAsJsonObject("statusChangeItem");
            update(c, r, body, change == null ? null : statusItem(c, str(change, "status")));
            return null;
        });
        s.route("PUT", "EquipmentRequests/*/Notify", ArcApi::notifyUsers);
    }

    private static JsonObject customer(Call c) {
        if (!c.seg(1).equals(str(c.user, "customerId"))) {
            throw new ApiError(1008, "No right to access this customer");
        }
        return c.customer();
    }

    static JsonObject userSummary(Call c, JsonObject u) {
        return o("userId", num(u, "userId"), "firstName", str(u, "firstName"), "lastName", str(u, "lastName"),
                "email", str(u, "email"), "avatarUrl", AccountApi.abs(c, str(u.getAsJsonObject("profile"), "avatarThumbnailUrl")));
    }

    private static JsonObject statusItem(Call c, String id) {
        for (JsonObject item : Store.list(Store.arr(c.store.obj("arcConfig"), "statusItems"))) {
            if (str(item, "id").equalsIgnoreCase(String.valueOf(id))) {
                return item;
            }
        }
        return null;
    }

    private static List<JsonObject> customerRequests(Call c) {
        return c.store.where("arcRequests", r -> num(r, "_customerId") == num(c.user, "customerId"));
    }

    static List<JsonObject> myRequests(Call c, int type) {
        List<JsonObject> l = c.store.where("arcRequests", r -> num(r, "_customerId") == num(c.user, "customerId")
                && num(r, "requestType") == type && num(r.getAsJsonObject("createBy"), "userId") == c.userId());
        l.sort(Comparator.comparingLong(r -> -lng(r, "requestDate")));
        return l;
    }

    static int openDeleteRequests(Call c, String equipmentId) {
        int n = 0;
        for (JsonObject r : customerRequests(c)) {
            if (num(r, "requestType") == 3 && !bool(r, "locked") && (equipmentId.equals(str(r, "equipmentId"))
                    || Store.contains(Store.arr(r, "equipmentIds"), equipmentId))) {
                n++;
            }
        }
        return n;
    }

    /** The tag, serial, model and make a request is about. */
    private static JsonObject equipmentOf(Call c, JsonObject r) {
        if (r.has("equipmentDetails")) {
            return r.getAsJsonObject("equipmentDetails");
        }
        JsonObject e = c.store.equipment(num(r, "_customerId"), str(r, "equipmentId"));
        return e == null ? new JsonObject() : e;
    }

    private static JsonObject summary(Call c, JsonObject r) {
        JsonObject e = equipmentOf(c, r);
        JsonObject by = r.getAsJsonObject("createBy");
        return o("requestId", str(r, "requestId"), "status", num(r, "status"), "OSTag", str(e, "PKI_Tag"),
                "requestBy", str(by, "firstName") + " " + str(by, "lastName"), "requestDate", lng(r, "requestDate"),
                "updatedTime", lng(r, "updatedTime"), "updatedBy", str(r, "_updatedBy"), "SN", str(e, "serial"),
                "model", str(e, "model"), "make", str(e, "MFG"));
    }

    private static void validate(Call c, JsonObject r, JsonObject body) {
        if (!bool(c.customer(), "allowARC")) {
            throw new ApiError(1009, "Equipment requests are not allowed for this customer");
        }
        int type = num(r, "requestType");
        JsonObject details = body.getAsJsonObject("equipmentDetails");
        if (type == 1 && details != null) {
            for (JsonObject e : c.store.equipments(num(c.user, "customerId"))) {
                if (str(details, "PKI_Tag") != null && str(details, "PKI_Tag").equalsIgnoreCase(str(e, "PKI_Tag"))) {
                    throw new ApiError(3013, "The tag is used by another equipment");
                }
                if (str(details, "asset_id") != null && !str(details, "asset_id").isEmpty()
                        && str(details, "asset_id").equalsIgnoreCase(str(e, "asset_id"))) {
                    throw new ApiError(3014, "The asset id is used by another equipment");
                }
            }
        } else if (type == 2) {
            JsonObject e = EquipmentApi.equipment(c, details == null ? null : str(details, "equipment_Id"));
            r.add("_original", EquipmentApi.detail(c, e));
        } else if (type == 3 && body.has("equipmentId")) {
            r.add("_original", EquipmentApi.detail(c, EquipmentApi.equipment(c, str(body, "equipmentId"))));
        }
    }

    private static JsonObject log(Call c, String key, String value) {
        return o("id", UUID.randomUUID().toString(), "operateTime", System.currentTimeMillis(),
                "operator", userSummary(c, c.user), key, value);
    }

    /** Takes the sent fields, logs note and status changes, and applies a request that reaches a final status. */
    private static void update(Call c, JsonObject r, JsonObject body, JsonObject status) {
        String oldExternal = str(equipmentOfBody(r), "contractNote", str(r, "notes"));
        String oldInternal = str(r, "comment");
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getKey().equals("files") && e.getValue().isJsonArray()) {
                // the app sends only the files uploaded with this submit: they join the earlier ones
                Store.arr(r, "files").addAll(e.getValue().getAsJsonArray());
            } else if (!java.util.Arrays.asList(CLIENT_ONLY).contains(e.getKey())) {
                r.add(e.getKey(), e.getValue());
            }
        }
        String external = str(equipmentOfBody(r), "contractNote", str(r, "notes"));
        if (external != null && !external.isEmpty() && !external.equals(oldExternal)) {
            Store.arr(r, "_externalNotes").add(log(c, "note", external));
        }
        if (str(r, "comment") != null && !str(r, "comment").isEmpty() && !str(r, "comment").equals(oldInternal)) {
            Store.arr(r, "_internalNotes").add(log(c, "note", str(r, "comment")));
        }
        if (status != null && !str(status, "id").equalsIgnoreCase(str(r, "_statusId", ""))) {
            r.addProperty("_statusId", str(status, "id"));
            r.addProperty("internalStatus", str(status, "id"));
            r.addProperty("internalStatusName", str(status, "name"));
            r.addProperty("status", num(status, "_statusOption"));
            Store.arr(r, "_statusLog").add(log(c, "toStatusName", str(status, "name")));
            if (bool(status, "_final") && !bool(r, "locked")) {
                r.addProperty("locked", true);
                if (bool(status, "_apply")) {
                    apply(c, r);
                }
            }
        }
        JsonObject change = r.getAsJsonObject("statusChangeItem");
        if (change != null) {
            for (JsonObject g : Store.list(Store.arr(c.store.obj("arcConfig"), "userGroups"))) {
                if (str(g, "id").equalsIgnoreCase(str(change, "userGroup", ""))) {
                    r.addProperty("userGroup", str(g, "id"));
                    r.addProperty("userGroupName", str(g, "name"));
                }
            }
        }
        r.addProperty("updatedTime", System.currentTimeMillis());
        r.addProperty("_updatedBy", str(c.user, "firstName") + " " + str(c.user, "lastName"));
    }

    private static JsonObject equipmentOfBody(JsonObject r) {
        return r.has("equipmentDetails") ? r.getAsJsonObject("equipmentDetails") : null;
    }

    /** An approved request changes the equipment list: add, update or remove. */
    private static void apply(Call c, JsonObject r) {
        int type = num(r, "requestType");
        int customerId = num(r, "_customerId");
        JsonObject details = equipmentOfBody(r);
        if (type == 1 && details != null) {
            JsonObject e = details.deepCopy();
            e.addProperty("equipment_Id", "E" + c.store.nextId("equipment"));
            e.addProperty("_customerId", customerId);
            c.store.arr("equipments").add(e);
        } else if (type == 2 && details != null) {
            JsonObject e = c.store.equipment(customerId, str(details, "equipment_Id"));
            if (e != null) {
                for (Map.Entry<String, JsonElement> en : details.entrySet()) {
                    e.add(en.getKey(), en.getValue());
                }
            }
        } else if (type == 3) {
            JsonArray ids = Store.arr(r, "equipmentIds").deepCopy();
            if (r.has("equipmentId")) {
                ids.add(r.get("equipmentId"));
            }
            for (JsonElement id : ids) {
                JsonObject e = c.store.equipment(customerId, id.getAsString());
                if (e != null) {
                    c.store.remove("equipments", e);
                }
            }
        }
    }

    private static JsonObject accessible(Call c, String requestId) {
        JsonObject r = c.store.first("arcRequests", "requestId", requestId);
        if (r == null || num(r, "_customerId") != num(c.user, "customerId")) {
            throw new ApiError(3100, "The request does not exist");
        }
        if (!mayEdit(c, r)) {
            throw new ApiError(3101, "No access to this request");
        }
        return r;
    }

    private static boolean mayEdit(Call c, JsonObject r) {
        return bool(c.user, "isSuperAdmin") || num(r.getAsJsonObject("createBy"), "userId") == c.userId()
                || str(c.user, "email").equalsIgnoreCase(str(equipmentOf(c, r), "labManagerEmail"));
    }

    private static Object request(Call c) {
        JsonObject r = c.store.first("arcRequests", "requestId", c.seg(1));
        if (r == null || num(r, "_customerId") != num(c.user, "customerId")) {
            throw new ApiError(3100, "The request does not exist");
        }
        JsonObject out = r.deepCopy();
        out.add("statusChangeLog", Store.arr(r, "_statusLog"));
        out.add("externalNoteHistory", Store.arr(r, "_externalNotes"));
        out.add("internalNoteHistory", Store.arr(r, "_internalNotes"));
        out.addProperty("userCanAccessRequest", mayEdit(c, r) ? 0 : 3101);
        JsonObject reply = o("equipmentRequest", out);
        if (num(r, "requestType") != 1) {
            JsonObject e = c.store.equipment(num(r, "_customerId"), str(equipmentOf(c, r), "equipment_Id"));
            reply.add("originalEquipmentDetail", e != null ? EquipmentApi.detail(c, e) : r.get("_original"));
        }
        return reply;
    }

    /** The user's requests of one type, newest first, paged by index within a session. */
    private static Object myList(Call c) {
        long session = c.qLong("sessionTimestamp", System.currentTimeMillis());
        List<JsonObject> mine = myRequests(c, c.qInt("type", 1));
        mine.removeIf(r -> lng(r, "requestDate") > session);
        int pageSize = c.qInt("pageSize", 10), from = Math.max(0, c.qInt("pageIndex", 0)) * pageSize;
        JsonArray items = new JsonArray();
        for (JsonObject r : mine.subList(Math.min(from, mine.size()), Math.min(mine.size(), from + pageSize))) {
            items.add(summary(c, r));
        }
        return o("items", items, "totalRecordCount", mine.size(), "sessionTimestamp", session);
    }

    /** The customer's requests of one type for a tag or equipment id. */
    private static Object listByTag(Call c) {
        String keyword = c.q("keyword", "").toLowerCase();
        int type = c.qInt("type", 0);
        List<JsonObject> found = c.store.where("arcRequests", r -> num(r, "_customerId") == num(c.user, "customerId")
                && (type == 0 || num(r, "requestType") == type));
        found.removeIf(r -> !keyword.isEmpty() && !str(equipmentOf(c, r), "PKI_Tag", "").toLowerCase().contains(keyword)
                && !keyword.equalsIgnoreCase(str(equipmentOf(c, r), "equipment_Id", str(r, "equipmentId"))));
        found.sort(Comparator.comparingLong(r -> -lng(r, "requestDate")));
        int from = Math.max(0, c.qInt("skipNum", 0)), count = c.qInt("count", 20);
        JsonArray list = new JsonArray();
        for (JsonObject r : found.subList(Math.min(from, found.size()), Math.min(found.size(), from + count))) {
            list.add(summary(c, r));
        }
        return o("requests", list);
    }

    /** notifyType is a mask: 1 assigned group, 2 requestor, 4 end user, 8 lab manager. */
    private static Object notifyUsers(Call c) {
        JsonObject r = accessible(c, c.seg(1));
        int mask = c.qInt("notifyType", 0);
        JsonArray to = new JsonArray();
        if ((mask & 1) != 0) {
            for (JsonObject g : Store.list(Store.arr(c.store.obj("arcConfig"), "userGroups"))) {
                if (str(g, "id").equalsIgnoreCase(str(r, "userGroup", ""))) {
                    Store.list(Store.arr(g, "items")).forEach(i -> to.add(str(i, "email")));
                }
            }
        }
        if ((mask & 2) != 0) {
            to.add(str(r.getAsJsonObject("createBy"), "email"));
        }
        if ((mask & 4) != 0 && str(equipmentOf(c, r), "contact_email") != null) {
            to.add(str(equipmentOf(c, r), "contact_email"));
        }
        if ((mask & 8) != 0 && str(equipmentOf(c, r), "labManagerEmail") != null) {
            to.add(str(equipmentOf(c, r), "labManagerEmail"));
        }
        if (to.size() == 0) {
            throw new ApiError(-1, "Nobody to notify");
        }
        c.store.arr("mails").add(o("to", to, "subject", "Equipment request " + str(r, "requestId"),
                "time", System.currentTimeMillis()));
        return null;
    }
}
