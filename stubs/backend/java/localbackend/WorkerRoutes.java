// Stand-in for the app's backend worker/account routes: login, password, terms, configs, profile, photo, OAuth.
package localbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import localbackend.Backend.Answer;
import localbackend.Backend.Req;
import localbackend.State.Worker;

/** Every URL also carries api_key=..., which is ignored. */
final class WorkerRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        b.get("api/worker/login", WorkerRoutes::login);
        b.get("api/worker/newPassword", WorkerRoutes::newPassword);
        b.get("api/user/viewTermsOfUse", WorkerRoutes::viewTerms);
        b.get("api/user/acceptTermsOfUse", WorkerRoutes::acceptTerms);
        b.get("api/app/worker/{id}", WorkerRoutes::appConfigs);
        b.get("api/worker/getWorkerInfo/{id}", WorkerRoutes::workerInfo);
        b.get("api/worker/photos/{id}", WorkerRoutes::photo);
        b.get("api/worker/oauth/token", WorkerRoutes::oauthToken);
    }

    /** ?login=&password= -> LoginRequest {code, message, data{workerId, workerName, ...}}. */
    static Answer login(Req r) {
        String login = r.need("login"), password = r.need("password");
        Worker w = r.state.workerByLogin(login);
        if (w == null || !password.equals(w.password)) {
            return Answer.error(Backend.UNAUTHORIZED, "Login ou senha inválidos.");
        }
        w.loginCount++;
        w.lastLoginAt = System.currentTimeMillis();
        JsonObject phones = new JsonObject();
        phones.addProperty("NORMEMEX_WORKER_PHONE_NUMBER", nn(w.companyPhone));
        phones.addProperty("NORMEMEX_WORKER_PHONE_NUMBER_FOOD", nn(w.foodPhone));
        JsonObject data = new JsonObject();
        data.addProperty("workerId", w.id);
        data.addProperty("workerName", nn(w.name));
        data.addProperty("workerBasePhone", nn(w.basePhone));
        data.addProperty("workerOlPhone", nn(w.olPhone));
        data.addProperty("serviceName", nn(w.serviceName));
        data.addProperty("RESTRICTED_MODE", w.restrictedMode);
        data.addProperty("DISPATCHER_COL_ENTREGA", w.dispatcherColEntrega);
        data.addProperty("workerDiskCook", w.diskCook);
        data.addProperty("firstLogin", !r.state.hasAcceptedTerms(w)); // true until the terms in force are accepted
        data.add("workerBasePhoneList", phones);
        return Answer.ok("Bem-vindo(a), " + w.name + ".", data);
    }

    /** ?login= -> {code, message}; a new random password replaces the old one (printed to the log). */
    static Answer newPassword(Req r) {
        Worker w = r.state.workerByLogin(r.need("login"));
        if (w == null) {
            return Answer.error(Backend.NOT_FOUND, "Login não encontrado.");
        }
        StringBuilder pwd = new StringBuilder();
        while (pwd.length() < 8) {
            pwd.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        }
        w.password = pwd.toString();
        Backend.log("new password for " + w.login + ": " + w.password);
        String phone = nn(w.phone);
        return Answer.ok("Uma nova senha foi enviada por SMS para o telefone terminado em "
                + phone.substring(Math.max(0, phone.length() - 4)) + ".", null);
    }

    /** ?workerId= -> {code:"1022"} when the worker accepted the terms in force, else the terms page (text/html). */
    static Answer viewTerms(Req r) {
        String workerId = r.q("workerId");
        if (workerId != null && r.state.hasAcceptedTerms(r.worker("workerId", workerId))) {
            return Answer.error("1022", "Termos de uso já lidos.");
        }
        String html = nn(r.state.terms.html);
        if (!html.toLowerCase().contains("<html")) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + nn(r.state.terms.title)
                    + "</title></head><body>" + html + "</body></html>";
        }
        return Answer.html(html);
    }

    /** ?workerId= -> {code:"001", message}; records the acceptance (again accepted is still "001"). */
    static Answer acceptTerms(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        if (r.state.hasAcceptedTerms(w)) {
            return Answer.ok("Termos de uso já aceitos.", null);
        }
        w.termsAccepted = true;
        w.termsVersion = r.state.terms.version;
        w.termsAcceptedAt = System.currentTimeMillis();
        return Answer.ok("Termos de uso aceitos.", null);
    }

    /** /{id} -> AppConfigsRequest {code, data{serviceConfigs{..., ATTENDANCE_CONFIGS:"<json>", mqtt{...}}}}. */
    static Answer appConfigs(Req r) {
        Worker w = r.worker("id", r.p("id"));
        JsonObject configs = r.state.appConfig.has("serviceConfigs")
                ? r.state.appConfig.getAsJsonObject("serviceConfigs").deepCopy() : new JsonObject();
        if (w.serviceConfigs != null) {
            for (Map.Entry<String, JsonElement> e : w.serviceConfigs.entrySet()) {
                configs.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        JsonElement attendance = configs.get("ATTENDANCE_CONFIGS"); // the app keeps it as a string of JSON
        if (attendance != null && (attendance.isJsonObject() || attendance.isJsonArray())) {
            configs.addProperty("ATTENDANCE_CONFIGS", Backend.GSON.toJson(attendance));
        }
        if (w.rating != null) {
            configs.addProperty("WORKER_RATING_VALUE", w.rating);
        }
        JsonObject data = new JsonObject();
        data.add("serviceConfigs", configs);
        return Answer.ok(null, data);
    }

    /** /{id} -> {code, message:"<ProfileUpdate as a JSON string>" (what ProfileUpdater reads), data:<same object>}. */
    static Answer workerInfo(Req r) {
        Worker w = r.worker("id", r.p("id"));
        JsonObject profile = w.profile != null ? w.profile.deepCopy() : new JsonObject();
        JsonObject personal = profile.has("personalData") ? profile.getAsJsonObject("personalData") : new JsonObject();
        personal.addProperty("name", nn(w.name));
        personal.addProperty("phone", nn(w.phone));
        profile.add("personalData", personal);
        return Answer.ok(Backend.GSON.toJson(profile), profile);
    }

    /** /{id} -> WorkerPhotoResponse {code, data{WorkerPhotoInputStream:"<base64>"}}. */
    static Answer photo(Req r) {
        Worker w = r.worker("id", r.p("id"));
        if (w.photoBytes == null) {
            return Answer.error(Backend.NOT_FOUND, "Entregador sem foto.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("WorkerPhotoInputStream", Base64.getEncoder().encodeToString(w.photoBytes));
        return Answer.ok(null, data);
    }

    /**
     * ?workerId= or ?login= / ?username= (password checked when given) -> a new token, flat, with the
     * keys of OAuthTokenModel: {code, access_token, token_type, refresh_token, expires_in, scope,
     * company_id, user_id, service_id, adm}.
     */
    static Answer oauthToken(Req r) {
        String login = r.q("login") != null ? r.q("login") : r.q("username");
        if (login == null && r.q("workerId") == null) {
            return Answer.error(Backend.BAD_REQUEST, "Parâmetro obrigatório ausente: workerId ou login");
        }
        Worker w = login == null ? r.worker("workerId", r.q("workerId"))
                : r.state.workerByLogin(login);
        String password = r.query.get("password");
        if (w == null || (password != null && !password.equals(w.password))) {
            return Answer.error(Backend.UNAUTHORIZED, "Login ou senha inválidos.");
        }
        String access = UUID.randomUUID().toString();
        r.state.tokens.put(access, w.id);
        JsonObject token = new JsonObject();
        token.addProperty("code", Backend.OK);
        token.addProperty("access_token", access);
        token.addProperty("token_type", "bearer");
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("expires_in", 3600);
        token.addProperty("scope", "read write");
        token.addProperty("company_id", w.companyId);
        token.addProperty("user_id", w.id);
        token.addProperty("service_id", w.serviceId);
        token.addProperty("adm", "false");
        return Answer.json(token);
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }
}
