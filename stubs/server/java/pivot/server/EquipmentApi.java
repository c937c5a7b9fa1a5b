// Stand-in for the web service's equipment calls: search, equipment details (GetTag with its GPS
// check), favourites, recents, followed equipment, comments, pictures and S3 image lists, documents,
// EHS details, systems (components, service calls, nickname) and the option lists behind the
// equipment forms (locations, field options, manufacturers, models, equipment types).
package pivot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import static pivot.server.PivotServer.ApiError;
import static pivot.server.PivotServer.Call;
import static pivot.server.Store.bool;
import static pivot.server.Store.num;
import static pivot.server.Store.o;
import static pivot.server.Store.str;

class EquipmentApi {
    /** The equipment field each SearchTag category looks in (1 tag ... 5 RFID). */
    private static final String[] SEARCH_FIELDS = {null, "PKI_Tag", "serial", "asset_id", "system_id", "rfid_tag"};
    private static final String[] EHS_KEYS = {"machineGuarding", "energyHazard", "lockOutTagOut", "chemicalHazard",
            "biosafetyHazard", "radiologicalHazard"};

    static void register(PivotServer s) {
        s.route("GET", "equipments", EquipmentApi::search);
        s.route("PUT", "equipments", EquipmentApi::getTag);
        s.route("GET", "users/*/favoriteTags", c -> o("tags", summaries(c, favorites(c))));
        s.route("POST", "users/*/favoriteTags", c -> {
            JsonObject body = c.jsonObject();
            setFavorite(c, equipment(c, str(body, "tagId")), str(body, "nickName"));
            return null;
        });
        s.route("PUT", "users/*/favoriteTags/*", c -> {
            setFavorite(c, equipment(c, c.seg(3)), c.jsonString());
            return null;
        });
        s.route("DELETE", "users/*/favoriteTags/*", c -> {
            JsonObject fav = favorite(c, c.seg(3));
            if (fav != null) {
                Store.arr(c.user, "favorites").remove(fav);
            }
            return null;
        });
        s.route("GET", "users/*/recentTags", c -> o("tags", summaries(c, ids(c, Store.arr(c.user, "recents")))));
        s.route("GET", "users/*/followedTags", EquipmentApi::followedTags);
        s.route("POST", "users/*/followedTags", c -> {
            String id = str(equipment(c, c.jsonString()), "equipment_Id");
            if (!Store.contains(followed(c), id)) {
                followed(c).add(id);
            }
            return null;
        });
        s.route("DELETE", "users/*/followedTags/*", c -> {
            followed(c).remove(new com.google.gson.JsonPrimitive(str(equipment(c, c.seg(3)), "equipment_Id")));
            return null;
        });
        s.route("GET", "users/*/followedTags/*/notifications",
                c -> o("notificationGroups", ServiceApi.notificationGroups(c, str(equipment(c, c.seg(3)), "equipment_Id"))));
        s.route("PUT", "equipments/*/comments", c -> {
            equipment(c, c.seg(1)).addProperty("comments", c.jsonString());
            return null;
        });
        s.route("GET", "equipments/*/EHSDetail", EquipmentApi::ehs);
        s.route("PUT", "equipments/*/EHSDetail", EquipmentApi::saveEhs);
        s.route("PUT", "equipments/*/picture", EquipmentApi::picture);
        s.route("POST", "equipments/*/images", EquipmentApi::images);
        s.route("PUT", "equipments/*/DefaultImage", c -> {
            JsonObject image = imageOf(equipment(c, c.seg(1)), c.jsonObject());
            if (image == null) {
                throw new ApiError(3008, "The picture does not exist");
            }
            imageData(equipment(c, c.seg(1))).add("defaultImage", image.deepCopy());
            return null;
        });
        s.route("GET", "equipments/*/document/*", c -> ServiceApi.document(c, equipment(c, c.seg(1)), c.seg(3), false));
        s.route("DELETE", "equipments/*/document/*", c -> ServiceApi.document(c, equipment(c, c.seg(1)), c.seg(3), true));
        s.route("GET", "users/*/availableLocations", c -> o("locations", c.customer().get("_locations")));
        s.route("GET", "users/*/TagDetailFieldOptions", EquipmentApi::fieldOptions);
        s.route("GET", "system/components", EquipmentApi::systemComponents);
        s.route("GET", "system/serviceCalls", EquipmentApi::systemServiceCalls);
        s.route("PUT", "system/nickname", EquipmentApi::systemNickName);
        s.route("GET", "configuration/manufacturers", c -> {
            TreeSet<String> makes = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (JsonObject m : models(c, null, c.q("model"))) {
                makes.add(str(m.getAsJsonObject("vendor"), "name"));
            }
            JsonArray items = new JsonArray();
            makes.forEach(items::add);
            return o("items", items);
        });
        s.route("GET", "configuration/modelSummaries", c -> o("items", Store.array(models(c, c.q("manufacturer"), c.q("keyword")))));
        s.route("GET", "configuration/equipmentTypes", c -> o("items", c.store.arr("equipmentTypes")));
        s.route("GET", "EAM/models", c -> {
            List<JsonObject> found = models(c, c.q("vendor"), c.q("keyword"));
            return o("models", Store.array(found.subList(0, Math.min(found.size(), c.qInt("count", 10)))));
        });
    }

    /** The equipment of the user's current customer, or the app's "equipment does not exist". */
    static JsonObject equipment(Call c, String id) {
        JsonObject e = c.store.equipment(num(c.user, "customerId"), id);
        if (e == null) {
            throw new ApiError(3002, "The equipment does not exist");
        }
        return e;
    }

    static JsonObject summary(Call c, JsonObject e) {
        JsonObject fav = favorite(c, str(e, "equipment_Id"));
        return o("tag", str(e, "PKI_Tag"), "equipmentId", str(e, "equipment_Id"),
                "nickName", fav == null ? null : str(fav, "nickName"), "lastUpdated", Store.lng(e, "_lastUpdated"),
                "serial", str(e, "serial"), "assetId", str(e, "asset_id"),
                "systemDisplayName", str(e, "systemNickName", str(e, "system_id")), "location", str(e, "location_name"),
                "building", str(e, "building"), "room", str(e, "room"), "model", str(e, "model"),
                "MFG", str(e, "MFG"), "department", str(e, "department"), "costCenter", str(e, "cost_center"),
                "deviceType", str(e, "dtype"), "priority", num(e, "priority"));
    }

    private static JsonArray summaries(Call c, List<JsonObject> equipments) {
        JsonArray a = new JsonArray();
        equipments.forEach(e -> a.add(summary(c, e)));
        return a;
    }

    private static List<JsonObject> ids(Call c, JsonArray ids) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject e = c.store.equipment(num(c.user, "customerId"), id.getAsString());
            if (e != null) {
                l.add(e);
            }
        }
        return l;
    }

    /** The equipment as the details screen reads it, with what this user may do with it. */
    static JsonObject detail(Call c, JsonObject e) {
        JsonObject d = e.deepCopy();
        JsonObject fav = favorite(c, str(e, "equipment_Id"));
        d.addProperty("canEditEHSData", bool(c.user, "isEHSAdmin") && bool(c.customer(), "allowEHSSetting"));
        d.addProperty("editable", bool(c.user, "isSuperAdmin") || bool(c.user, "isEHSAdmin"));
        if (fav != null) {
            d.addProperty("nickName", str(fav, "nickName"));
        }
        d.addProperty("instrumentPictureUrl", AccountApi.abs(c, str(e, "instrumentPictureUrl")));
        d.addProperty("instrumentThumbnailUrl", AccountApi.abs(c, str(e, "instrumentThumbnailUrl")));
        return d;
    }

    private static Object search(Call c) {
        int type = c.qInt("searchType", 1);
        String text = c.q("searchContent", "").trim().toLowerCase();
        String field = SEARCH_FIELDS[type >= 1 && type <= 5 ? type : 1];
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : c.store.equipments(num(c.user, "customerId"))) {
            String value = str(e, field, "").toLowerCase();
            if (type == 5 ? !text.isEmpty() && value.replaceFirst("^0+", "").equals(text.replaceFirst("^0+", ""))
                    : !text.isEmpty() && value.contains(text)) {
                found.add(e);
            }
        }
        return o("category", type, "equipments", summaries(c, found));
    }

    /**
     * GetTag: the details and the user's recent list; with needChangeGeo the device's GPS place is
     * checked against the stored one (more than 500 m away = moved). An unknown place is stored.
     */
    private static Object getTag(Call c) {
        JsonObject e = c.store.equipment(num(c.user, "customerId"), c.q("id"));
        if (e == null) {
            return o("detail", null);
        }
        boolean moved = false;
        JsonObject gps = c.jsonObject();
        if (gps.has("latitude") && gps.has("longitude")) {
            double lat = gps.get("latitude").getAsDouble(), lon = gps.get("longitude").getAsDouble();
            boolean known = e.has("latitude") && (e.get("latitude").getAsDouble() != 0 || e.get("longitude").getAsDouble() != 0);
            if (!known) {
                e.addProperty("latitude", lat);
                e.addProperty("longitude", lon);
            } else if ("true".equals(c.q("needChangeGeo"))) {
                moved = distance(lat, lon, e.get("latitude").getAsDouble(), e.get("longitude").getAsDouble()) > 500;
            }
        }
        JsonArray recents = Store.arr(c.user, "recents");
        recents.remove(e.get("equipment_Id"));
        JsonArray updated = new JsonArray();
        updated.add(e.get("equipment_Id"));
        for (int i = 0; i < recents.size() && updated.size() < 10; i++) {
            updated.add(recents.get(i));
        }
        c.user.add("recents", updated);
        return o("detail", detail(c, e), "locationChangedDetected", moved);
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- favourites and followed ----

    static JsonObject favorite(Call c, String equipmentId) {
        for (JsonObject f : Store.list(Store.arr(c.user, "favorites"))) {
            if (str(f, "equipmentId").equals(equipmentId)) {
                return f;
            }
        }
        return null;
    }

    static List<JsonObject> favorites(Call c) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : Store.list(Store.arr(c.user, "favorites"))) {
            JsonObject e = c.store.equipment(num(c.user, "customerId"), str(f, "equipmentId"));
            if (e != null) {
                l.add(e);
            }
        }
        return l;
    }

    private static void setFavorite(Call c, JsonObject e, String nickName) {
        JsonObject fav = favorite(c, str(e, "equipment_Id"));
        if (fav == null) {
            fav = o("equipmentId", str(e, "equipment_Id"));
            Store.arr(c.user, "favorites").add(fav);
        }
        fav.addProperty("nickName", nickName);
    }

    static JsonArray followed(Call c) {
        return Store.arr(c.user, "followed");
    }

    private static Object followedTags(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject e : ids(c, followed(c))) {
            list.add(o("tag", summary(c, e), "notificationGroups",
                    ServiceApi.notificationGroups(c, str(e, "equipment_Id"))));
        }
        return o("followedTags", list);
    }

    // ---- EHS ----

    private static JsonObject ehsOption(Call c, String key, int id) {
        JsonObject options = c.store.obj("configuration").getAsJsonObject("1").getAsJsonObject("ehsOptions");
        for (JsonObject opt : Store.list(options.getAsJsonArray(key + "Options"))) {
            if (num(opt, "optionId") == id) {
                return opt;
            }
        }
        return o("optionId", 0, "optionDescription", "");
    }

    private static Object ehs(Call c) {
        JsonObject saved = equipment(c, c.seg(1)).getAsJsonObject("_ehs");
        if (saved == null) {
            throw new ApiError(3003, "No EHS details have been recorded for this equipment");
        }
        JsonObject d = o("locked", bool(saved, "isLocked"), "lastUpdatedBy", str(saved, "lastUpdatedBy"),
                "lastUpdatedDate", Store.lng(saved, "lastUpdatedDate"));
        for (String key : EHS_KEYS) {
            if (saved.has(key + "Ids")) {
                JsonArray options = new JsonArray();
                for (JsonElement id : saved.getAsJsonArray(key + "Ids")) {
                    options.add(ehsOption(c, key, id.getAsInt()));
                }
                d.add(key, options);
            } else {
                d.add(key, ehsOption(c, key, num(saved, key + "Id")));
            }
        }
        return o("EHSDetails", d);
    }

    private static Object saveEhs(Call c) {
        JsonObject e = equipment(c, c.seg(1));
        if (!bool(c.user, "isEHSAdmin") || !bool(c.customer(), "allowEHSSetting")) {
            throw new ApiError(1012, "No permission to edit EHS details");
        }
        JsonObject saved = c.jsonObject();
        for (String key : new String[] {"energyHazard", "chemicalHazard", "biosafetyHazard", "radiologicalHazard"}) {
            Store.arr(saved, key + "Ids");
        }
        saved.addProperty("lastUpdatedBy", str(c.user, "firstName") + " " + str(c.user, "lastName"));
        saved.addProperty("lastUpdatedDate", System.currentTimeMillis());
        e.add("_ehs", saved);
        return null;
    }

    // ---- pictures ----

    private static Object picture(Call c) throws Exception {
        JsonObject e = equipment(c, c.seg(1));
        if (!bool(c.customer(), "allowUploadInstrumentImage")) {
            throw new ApiError(1021, "Not allowed to upload instrument pictures");
        }
        byte[] image = Base64.getMimeDecoder().decode(str(c.jsonObject(), "picture", ""));
        String name = str(e, "equipment_Id") + "-" + System.currentTimeMillis();
        c.store.writeFile("pictures", name + ".jpg", image);
        c.store.writeFile("pictures", name + "-thumb.jpg", WebPages.thumbnail(image, 200));
        e.addProperty("instrumentPictureUrl", "/PivotWebService/files/pictures/" + name + ".jpg");
        e.addProperty("instrumentThumbnailUrl", "/PivotWebService/files/pictures/" + name + "-thumb.jpg");
        return o("imageUrl", AccountApi.abs(c, str(e, "instrumentPictureUrl")),
                "thumbnailUrl", AccountApi.abs(c, str(e, "instrumentThumbnailUrl")));
    }

    static JsonObject imageData(JsonObject e) {
        if (!e.has("instrumentImageData")) {
            e.add("instrumentImageData", o("images", new JsonArray()));
        }
        return e.getAsJsonObject("instrumentImageData");
    }

    private static JsonObject imageOf(JsonObject e, JsonObject identifier) {
        for (JsonObject image : Store.list(Store.arr(imageData(e), "images"))) {
            JsonObject id = image.getAsJsonObject("imageIdentifier");
            if (str(id, "resourceKey", "").equals(str(identifier, "resourceKey"))
                    && str(id, "bucketName", "").equals(str(identifier, "bucketName"))) {
                return image;
            }
        }
        return null;
    }

    /** Adds the uploaded S3 pictures (with a thumbnail made from the stored object) and drops deleted ones. */
    private static Object images(Call c) throws Exception {
        JsonObject e = equipment(c, c.seg(1));
        JsonObject body = c.jsonObject();
        JsonObject data = imageData(e);
        JsonArray images = Store.arr(data, "images");
        for (JsonObject del : Store.list(Store.arr(body, "deleteList"))) {
            JsonObject image = imageOf(e, del.getAsJsonObject("imageIdentifier"));
            if (image != null) {
                images.remove(image);
                if (data.has("defaultImage") && image.equals(data.get("defaultImage"))) {
                    data.remove("defaultImage");
                }
            }
        }
        JsonArray added = new JsonArray();
        for (JsonObject add : Store.list(Store.arr(body, "addList"))) {
            JsonObject id = add.getAsJsonObject("imageIdentifier");
            if (id == null || imageOf(e, id) != null) {
                continue;
            }
            String bucket = str(id, "bucketName"), key = str(id, "resourceKey");
            JsonObject thumb = o("bucketName", bucket, "resourceKey", key);
            byte[] original = CloudApi.object(c.server, bucket, key);
            if (original != null) {
                CloudApi.putObject(c.server, bucket, "thumb_" + key, WebPages.thumbnail(original, 200));
                thumb.addProperty("resourceKey", "thumb_" + key);
            }
            JsonObject image = o("imageIdentifier", o("bucketName", bucket, "resourceKey", key), "thumbnailIdentifier", thumb);
            images.add(image);
            added.add(image);
        }
        if (!data.has("defaultImage") && images.size() > 0) {
            data.add("defaultImage", images.get(0).deepCopy());
        }
        return o("images", added);
    }

    // ---- systems and option lists ----

    private static List<JsonObject> system(Call c, String systemId) {
        for (int pass = 0; pass < 2 && systemId != null; pass++) {
            String id = systemId;
            List<JsonObject> parts = c.store.where("equipments",
                    e -> num(e, "_customerId") == num(c.user, "customerId") && id.equals(str(e, "system_id")));
            if (!parts.isEmpty()) {
                parts.sort(Comparator.comparing(e -> str(e, "equipment_Id")));
                return parts;
            }
            systemId = java.net.URLDecoder.decode(systemId);
        }
        throw new ApiError(3004, "No access to this system");
    }

    /** The items after the one whose key is the cursor, at most pageSize of them. */
    static <T> List<T> page(List<T> all, java.util.function.Function<T, String> key, String after, int pageSize) {
        int from = 0;
        if (after != null && !after.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (after.equals(key.apply(all.get(i)))) {
                    from = i + 1;
                }
            }
        }
        int size = pageSize <= 0 ? all.size() : pageSize;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
    }

    private static Object systemComponents(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject e : page(system(c, c.q("id")), x -> str(x, "equipment_Id"), c.q("lastComponentId"), c.qInt("pageSize", 20))) {
            JsonObject fav = favorite(c, str(e, "equipment_Id"));
            list.add(o("oneSourceTag", str(e, "PKI_Tag"), "equipmentId", str(e, "equipment_Id"),
                    "nickName", fav == null ? null : str(fav, "nickName"), "model", str(e, "model"), "MFG", str(e, "MFG"),
                    "dtype", str(e, "dtype"), "SN", str(e, "serial"),
                    "adcRequestInfo", o("DeleteRequestCount", ArcApi.openDeleteRequests(c, str(e, "equipment_Id")))));
        }
        return o("componentTags", list);
    }

    private static Object systemServiceCalls(Call c) {
        List<JsonObject> calls = new ArrayList<>();
        for (JsonObject e : system(c, c.q("id"))) {
            calls.addAll(c.store.where("serviceCalls", sc -> str(e, "equipment_Id").equals(str(sc, "equipmentId"))));
        }
        calls.sort(Comparator.comparingLong((JsonObject sc) -> -Store.lng(sc, "startDate")));
        return o("serviceCalls", Store.array(page(calls, sc -> str(sc, "serviceOrderId"), c.q("lastServiceCallId"), c.qInt("pageSize", 20))));
    }

    private static Object systemNickName(Call c) {
        String nickName = c.jsonString();
        List<JsonObject> parts = system(c, c.q("id"));
        String systemId = str(parts.get(0), "system_id");
        for (JsonObject e : c.store.equipments(num(c.user, "customerId"))) {
            if (nickName != null && !nickName.isEmpty() && nickName.equalsIgnoreCase(str(e, "systemNickName"))
                    && !systemId.equals(str(e, "system_id"))) {
                throw new ApiError(3005, "The nickname is used by another system");
            }
        }
        parts.forEach(e -> e.addProperty("systemNickName", nickName));
        return null;
    }

    /** The values in use for a location field, narrowed by the chosen site, building and floor. */
    private static Object fieldOptions(Call c) {
        int type = c.qInt("optionType", 0);
        String[] fields = {null, "building", "floor", "room", "cost_center", "department", "system_id"};
        TreeSet<String> values = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonObject e : c.store.equipments(num(c.user, "customerId"))) {
            boolean match = type < 1 || type > 3 || (matches(c.q("location"), str(e, "location_name"))
                    && (type < 2 || matches(c.q("building"), str(e, "building")))
                    && (type < 3 || matches(c.q("floor"), str(e, "floor"))));
            String value = type >= 1 && type <= 6 ? str(e, fields[type]) : null;
            if (match && value != null && !value.isEmpty()) {
                values.add(value);
            }
        }
        JsonArray options = new JsonArray();
        values.forEach(options::add);
        return o("fieldType", type, "fieldOptions", options);
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }

    private static List<JsonObject> models(Call c, String manufacturer, String keyword) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : Store.list(c.store.arr("models"))) {
            if (matches(manufacturer, str(m.getAsJsonObject("vendor"), "name"))
                    && (keyword == null || str(m, "vendorModelName", "").toLowerCase().contains(keyword.toLowerCase()))) {
                l.add(m);
            }
        }
        return l;
    }
}
