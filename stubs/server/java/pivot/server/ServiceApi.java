// Stand-in for the web service's service-call and notification calls: the lists of an equipment
// (scheduled and history, paged by the last service order id), "my" service orders (paged with a
// session timestamp), call details, the PDF report (a small real PDF made from the stored call),
// new service requests with attachments, documents, and the user's notifications with read state.
package pivot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static pivot.server.PivotServer.ApiError;
import static pivot.server.PivotServer.Call;
import static pivot.server.PivotServer.Raw;
import static pivot.server.Store.bool;
import static pivot.server.Store.lng;
import static pivot.server.Store.num;
import static pivot.server.Store.o;
import static pivot.server.Store.str;

class ServiceApi {
    private static final int CLOSED = 3;
    private static final String[] GROUPS = {null, "LocationChanged", "PMDateChanged", "ServiceCallStatusChanged"};
    private static final String[] GROUP_NAMES = {null, "Location changed", "PM date changed", "Service call status changed"};

    static void register(PivotServer s) {
        s.route("GET", "serviceCalls/favorites", ServiceApi::myServiceCalls);
        s.route("GET", "serviceCalls", ServiceApi::serviceCalls);
        s.route("POST", "serviceCalls", ServiceApi::requestServiceCall);
        s.route("GET", "serviceCalls/*", c -> o("serviceCall", call(c, c.seg(1))));
        s.route("GET", "serviceCalls/*/pdf", c -> o("PDFData", Base64.getEncoder().encodeToString(report(c, call(c, c.seg(1))))));
        s.route("GET", "serviceCalls/*/document/*", c -> document(c, call(c, c.seg(1)), c.seg(3), false));
        s.route("DELETE", "serviceCalls/*/document/*", c -> document(c, call(c, c.seg(1)), c.seg(3), true));
        s.route("GET", "users/*/notifications", ServiceApi::notifications);
        s.route("GET", "users/*/notifications/*/history", c -> {
            List<JsonObject> list = userNotifications(c, c.seg(3), c.qInt("type", 0));
            return o("notifications", Store.array(list));
        });
        s.route("PUT", "users/*/notifications/*", c -> {
            notification(c, c.seg(3)).addProperty("readStatus", "true".equals(c.q("isRead")));
            return null;
        });
        s.route("DELETE", "users/*/notifications/*", c -> {
            c.store.remove("notifications", notification(c, c.seg(3)));
            return null;
        });
    }

    // ---- service calls ----

    /** The calls on the current customer's equipment (and the requests made without one by its users). */
    private static List<JsonObject> customerCalls(Call c) {
        int customerId = num(c.user, "customerId");
        return c.store.where("serviceCalls", sc -> num(sc, "_customerId") == customerId);
    }

    private static JsonObject call(Call c, String serviceOrderId) {
        for (JsonObject sc : customerCalls(c)) {
            if (serviceOrderId.equals(str(sc, "serviceOrderId"))) {
                return sc;
            }
        }
        throw new ApiError(4001, "The service call does not exist");
    }

    /** The user's open calls: on favourite or followed equipment, or requested by the user. */
    static List<JsonObject> myCalls(Call c) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject sc : customerCalls(c)) {
            String eq = str(sc, "equipmentId");
            if (num(sc, "callStatusCode") != CLOSED && (num(sc, "_userId") == c.userId()
                    || (eq != null && (EquipmentApi.favorite(c, eq) != null || Store.contains(EquipmentApi.followed(c), eq))))) {
                mine.add(sc);
            }
        }
        mine.sort(Comparator.comparingLong(sc -> lng(sc, "startDate")));
        return mine;
    }

    /** requestType 2 = scheduled (open), 1 = history (closed); filter = near by (30 days) / PM only. */
    private static Object serviceCalls(Call c) {
        String tag = c.q("tag");
        boolean scheduled = "2".equals(c.q("requestType"));
        boolean filter = "true".equals(c.q("filter"));
        long soon = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sc : customerCalls(c)) {
            boolean open = num(sc, "callStatusCode") != CLOSED;
            if ((tag == null || tag.equals(str(sc, "equipmentId"))) && open == scheduled
                    && (!filter || (scheduled ? lng(sc, "startDate") <= soon : str(sc, "jobType", "").toUpperCase().contains("PM")))) {
                list.add(sc);
            }
        }
        list.sort(Comparator.comparingLong(sc -> scheduled ? lng(sc, "startDate") : -lng(sc, "startDate")));
        int pageSize = c.qInt("pageSize", 10);
        List<JsonObject> page = EquipmentApi.page(list, sc -> str(sc, "serviceOrderId"), c.q("lastServiceOrderId"), pageSize);
        return o("pageSize", pageSize, "lastServiceOrderId", page.isEmpty() ? "" : str(page.get(page.size() - 1), "serviceOrderId"),
                "serviceCallList", Store.array(page));
    }

    /** Pages by index over the calls that existed at the session's first page. */
    private static Object myServiceCalls(Call c) {
        long session = c.qLong("sessionTimestamp", System.currentTimeMillis());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject sc : myCalls(c)) {
            if (lng(sc, "_created") <= session) {
                mine.add(sc);
            }
        }
        int pageSize = c.qInt("pageSize", 10), from = Math.max(0, c.qInt("pageIndex", 0)) * pageSize;
        List<JsonObject> page = mine.subList(Math.min(from, mine.size()), Math.min(mine.size(), from + pageSize));
        return o("items", Store.array(page), "sessionTimestamp", session, "totalRecordCount", mine.size());
    }

    private static Object requestServiceCall(Call c) throws Exception {
        JsonObject body = c.jsonObject();
        JsonObject customer = c.customer();
        JsonObject type = null;
        for (JsonObject opt : Store.list(Store.arr(customer, "serviceCallTypeOptions"))) {
            if (str(opt, "optionId").equals(str(body, "serviceCallType"))) {
                type = opt;
            }
        }
        if (type == null) {
            throw new ApiError(1028, "This service call type is not allowed");
        }
        String description = str(body, "serviceCallDescription", "").trim();
        if (description.isEmpty()) {
            throw new ApiError(4002, "A description of the problem is required");
        }
        JsonObject eq = body.has("tag") ? EquipmentApi.equipment(c, str(body, "tag")) : null;
        long now = System.currentTimeMillis();
        String id = String.valueOf(c.store.nextId("serviceOrder"));
        JsonObject sc = o("serviceOrderId", id, "equipmentId", str(eq, "equipment_Id"), "onesourceTag", str(eq, "PKI_Tag"),
                "jobType", str(type, "optionDescription"), "callStatus", "Open", "callStatusCode", 0, "startDate", now,
                "callReceived", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now), "problemDesc", description,
                "priority", body.has("priority") && bool(customer, "allowSetServiceOrderPriority") ? num(body, "priority") : 0,
                "reportedBy", str(c.user, "firstName") + " " + str(c.user, "lastName"), "serviceCallPDFFile", true,
                "_userId", c.userId(), "_customerId", num(c.user, "customerId"), "_created", now);
        JsonArray docs = Store.arr(sc, "documents");
        JsonArray data = Store.arr(body, "attachedImagesData"), names = Store.arr(body, "attachedImageFileNames");
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isJsonNull()) {
                continue;
            }
            byte[] bytes = Base64.getMimeDecoder().decode(data.get(i).getAsString());
            String name = i < names.size() && !names.get(i).isJsonNull() ? names.get(i).getAsString() : "attachment" + (i + 1) + ".jpeg";
            docs.add(newDocument(c, id, "ServiceCall", name, bytes));
        }
        c.store.arr("serviceCalls").add(sc);
        return o("serviceCallNumber", id);
    }

    static JsonObject newDocument(Call c, String recordId, String source, String name, byte[] bytes) throws Exception {
        long documentId = c.store.nextId("document");
        c.store.writeFile("documents", String.valueOf(documentId), bytes);
        return o("documentId", documentId, "recordId", recordId, "recordSourceName", source,
                "customerId", num(c.user, "customerId"), "userId", c.userId(), "documentName", name,
                "uploadDate", System.currentTimeMillis(), "documentSize", bytes.length);
    }

    /** A document of an equipment or a service call: its bytes, or its removal. */
    static Object document(Call c, JsonObject owner, String documentId, boolean delete) throws Exception {
        JsonArray docs = Store.arr(owner, "documents");
        for (JsonObject d : Store.list(docs)) {
            if (str(d, "documentId").equals(documentId)) {
                if (delete) {
                    docs.remove(d);
                    c.store.file("documents", documentId).delete();
                    return null;
                }
                byte[] bytes = c.store.readFile("documents", documentId);
                String name = str(d, "documentName", "");
                if (bytes == null) {
                    bytes = name.toLowerCase().endsWith(".pdf")
                            ? pdf(name, "Document " + documentId + " of " + str(owner, "PKI_Tag", str(owner, "serviceOrderId")))
                            : ("Document " + name + "\n").getBytes(StandardCharsets.UTF_8);
                }
                Raw raw = new Raw(200, name.toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream", bytes);
                raw.headers.put("Content-Disposition", "attachment; filename=\"" + name + "\"");
                return raw;
            }
        }
        if (delete) {
            throw new ApiError(-1, "The document does not exist");
        }
        return new Raw(404, "text/plain", "The document does not exist".getBytes(StandardCharsets.UTF_8));
    }

    // ---- PDF report ----

    private static byte[] report(Call c, JsonObject sc) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<String> lines = new ArrayList<>();
        lines.add("Service order " + str(sc, "serviceOrderId"));
        lines.add("");
        lines.add("Customer: " + str(c.customer(), "customerName"));
        lines.add("Equipment: " + str(sc, "onesourceTag", "-") + " (" + str(sc, "equipmentId", "-") + ")");
        lines.add("Job type: " + str(sc, "jobType", "-"));
        lines.add("Status: " + str(sc, "callStatus", "-"));
        lines.add("Start: " + f.format(lng(sc, "startDate")));
        lines.add("Engineer: " + str(sc, "cseName", "-"));
        lines.add("Reported by: " + str(sc, "reportedBy", "-"));
        lines.add("Problem: " + str(sc, "problemDesc", "-").replaceAll("<[^>]*>", " "));
        lines.add("Solution: " + str(sc, "repairSolution", "-").replaceAll("<[^>]*>", " "));
        return pdf(lines.toArray(new String[0]));
    }

    /** A one-page PDF with the given lines in Helvetica. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 750 Td 16 TL\n");
        for (String line : lines) {
            StringBuilder esc = new StringBuilder();
            for (char ch : line.toCharArray()) {
                esc.append(ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : ch < 32 || ch > 126 ? "?" : String.valueOf(ch));
            }
            text.append('(').append(esc).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    // ---- notifications ----

    /** The user's notifications on the current customer's equipment, newest first. */
    private static List<JsonObject> userNotifications(Call c, String equipmentId, int type) {
        int customerId = num(c.user, "customerId");
        List<JsonObject> list = c.store.where("notifications", n -> num(n, "_userId") == c.userId()
                && (equipmentId == null || equipmentId.equals(str(n, "equipmentId")))
                && (type == 0 || num(n, "notificationType") == type)
                && c.store.equipment(customerId, str(n, "equipmentId")) != null);
        list.sort(Comparator.comparingLong(n -> -lng(n, "notificationTime")));
        return list;
    }

    private static JsonObject notification(Call c, String id) {
        for (JsonObject n : userNotifications(c, null, 0)) {
            if (id.equals(str(n, "notificationId"))) {
                return n;
            }
        }
        throw new ApiError(2001, "The notification does not exist");
    }

    static int unreadCount(Call c) {
        int count = 0;
        for (JsonObject n : userNotifications(c, null, 0)) {
            count += bool(n, "readStatus") ? 0 : 1;
        }
        return count;
    }

    private static Object notifications(Call c) {
        JsonObject typed = new JsonObject();
        for (int type = 1; type <= 3; type++) {
            JsonArray list = new JsonArray();
            int unread = 0;
            for (JsonObject n : userNotifications(c, null, type)) {
                JsonObject eq = c.store.equipment(num(c.user, "customerId"), str(n, "equipmentId"));
                JsonElement image = EquipmentApi.imageData(eq).get("defaultImage");
                list.add(o("tagNumber", str(eq, "PKI_Tag"), "defaultImage", image == null ? "" : image, "notification", n));
                unread += bool(n, "readStatus") ? 0 : 1;
            }
            typed.add(GROUPS[type], o("unReadNumber", unread, "notifications", list));
        }
        return o("typedNotifications", typed);
    }

    /** One group per notification type the equipment has: its unread count and latest three. */
    static JsonArray notificationGroups(Call c, String equipmentId) {
        JsonArray groups = new JsonArray();
        for (int type = 1; type <= 3; type++) {
            List<JsonObject> list = userNotifications(c, equipmentId, type);
            if (list.isEmpty()) {
                continue;
            }
            int unread = 0;
            for (JsonObject n : list) {
                unread += bool(n, "readStatus") ? 0 : 1;
            }
            groups.add(o("groupId", equipmentId + "-" + type, "groupName", GROUP_NAMES[type], "notificationType", type,
                    "totalNotificationCount", unread, "latestNotifications", Store.array(list.subList(0, Math.min(3, list.size())))));
        }
        return groups;
    }
}
