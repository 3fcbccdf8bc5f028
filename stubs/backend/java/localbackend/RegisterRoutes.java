// Stand-in for the app's backend pre-worker routes: bank list, save a registration, attach a photo.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

import localbackend.Backend.Answer;
import localbackend.Backend.Fail;
import localbackend.Backend.Req;

/** Every URL also carries api_key=..., which is ignored. */
final class RegisterRoutes {

    static void register(Backend b) {
        b.get("api/preworker/listBanks", RegisterRoutes::listBanks);
        b.get("api/preworker/save", RegisterRoutes::save);
        b.post("api/preworker/attachPhoto", RegisterRoutes::attachPhoto);
    }

    /** -> BankListRequest {code, data{banks[]}}. */
    static Answer listBanks(Req r) {
        JsonArray banks = new JsonArray();
        for (JsonObject bank : r.state.banks) {
            banks.add(bank.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("banks", banks);
        return Answer.ok(null, data);
    }

    /**
     * ?preworker=<PreWorkerData JSON>: without an id a new pre-worker (next id), with one its record
     * replaced -> PreWorkerRequest {code, data{preworkerData (with id and actualStep), cityVehicleAreaList
     * (the cities that take its vehicle)}}.
     */
    static Answer save(Req r) {
        JsonObject sent;
        try {
            sent = new JsonParser().parse(r.need("preworker")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(Backend.BAD_REQUEST, "Parâmetro inválido: preworker");
        }
        JsonObject stored = null;
        if (sent.has("id") && !sent.get("id").isJsonNull()) {
            long id = r.asLong("id", sent.get("id").getAsString());
            stored = byId(r, id);
            if (stored == null) {
                throw new Fail(Backend.NOT_FOUND, "Pré-cadastro não encontrado: " + id);
            }
            r.state.preworkers.remove(stored);
        } else {
            long next = 1;
            for (JsonObject p : r.state.preworkers) {
                next = Math.max(next, p.get("id").getAsLong() + 1);
            }
            sent.addProperty("id", next);
        }
        long step = stored != null && stored.has("actualStep") ? stored.get("actualStep").getAsLong() : 0;
        sent.addProperty("actualStep", step + 1);
        r.state.preworkers.add(sent);

        JsonArray areas = new JsonArray();
        String vehicle = sent.has("vehicleType") ? sent.get("vehicleType").getAsString() : null;
        for (JsonObject area : r.state.areaVehicles) {
            for (JsonElement v : area.getAsJsonArray("vehicles")) {
                if (v.getAsJsonObject().get("name").getAsString().equals(vehicleName(vehicle))) {
                    areas.add(area.deepCopy());
                    break;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("preworkerData", sent.deepCopy());
        data.add("cityVehicleAreaList", areas);
        Backend.log("pre-worker " + sent.get("id") + " saved: " + sent);
        return Answer.ok("Cadastro salvo.", data);
    }

    /** POST ?path=preworker/{id}/{name}, body = the photo in base64 -> {code}; kept by path, named on the pre-worker. */
    static Answer attachPhoto(Req r) {
        String path = r.need("path");
        String[] parts = path.split("/");
        if (parts.length != 3 || !parts[0].equals("preworker")) {
            throw new Fail(Backend.BAD_REQUEST, "Parâmetro inválido: path=" + path);
        }
        JsonObject preworker = byId(r, r.asLong("path", parts[1]));
        if (preworker == null) {
            throw new Fail(Backend.NOT_FOUND, "Pré-cadastro não encontrado: " + parts[1]);
        }
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(r.body == null ? "" : r.body.trim());
        } catch (IllegalArgumentException e) {
            throw new Fail(Backend.BAD_REQUEST, "Foto inválida (base64).");
        }
        if (photo.length == 0) {
            throw new Fail(Backend.BAD_REQUEST, "Foto vazia.");
        }
        r.state.preworkerPhotos.put(path, photo);
        JsonArray photos = preworker.has("photos") ? preworker.getAsJsonArray("photos") : new JsonArray();
        photos.remove(new com.google.gson.JsonPrimitive(parts[2]));
        photos.add(parts[2]);
        preworker.add("photos", photos);
        return Answer.ok("Foto recebida.", null);
    }

    /** The app sends the enum constant (MOTO); the areas list the vehicle by its server name. */
    private static String vehicleName(String type) {
        return "MOTO".equals(type) ? "MOTOR-PACKAGE" : type;
    }

    private static JsonObject byId(Req r, long id) {
        for (JsonObject p : r.state.preworkers) {
            if (p.get("id").getAsLong() == id) {
                return p;
            }
        }
        return null;
    }
}
