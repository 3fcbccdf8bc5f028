// Stand-in for the app's backend help desk routes: the worker's rating details and the SOS questionary.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import localbackend.Backend.Answer;
import localbackend.Backend.Req;
import localbackend.State.Worker;

/** Every URL also carries api_key=..., which is ignored. */
final class HelpDeskRoutes {

    private HelpDeskRoutes() {
    }

    static void register(Backend b) {
        b.get("api/workerRating/workerRatingById", HelpDeskRoutes::rating);
        b.get("api/problemReport/questionary", HelpDeskRoutes::questionary);
    }

    /**
     * ?workerId= -> RatingDetailsRequest {code, data{workerName, totalScore (the worker's rating),
     * criterias[{name, value 0-10}], highlights[{description, value}], comments[]}}; a worker not yet
     * rated gets empty lists.
     */
    static Answer rating(Req r) {
        Worker w = r.worker("workerId", r.need("workerId"));
        JsonObject seeded = r.state.workerRatings.has(String.valueOf(w.id))
                ? r.state.workerRatings.getAsJsonObject(String.valueOf(w.id)) : new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("workerName", w.name);
        data.addProperty("totalScore", w.rating);
        for (String list : new String[]{"criterias", "highlights", "comments"}) {
            data.add(list, seeded.has(list) ? seeded.get(list).deepCopy() : new JsonArray());
        }
        return Answer.ok(null, data);
    }

    /** ?workerId=&jobId= -> QuestionaryRequest {code, data{questionary}}; the request is logged. */
    static Answer questionary(Req r) {
        Worker w = r.worker("workerId", r.need("workerId"));
        long jobId = r.asLong("jobId", r.need("jobId"));
        if (r.state.sosQuestionary == null) {
            return Answer.error(Backend.NOT_FOUND, "Nenhum questionário disponível.");
        }
        Backend.log("SOS opened by worker " + w.id + " on job " + jobId);
        JsonObject data = new JsonObject();
        data.add("questionary", r.state.sosQuestionary.deepCopy());
        return Answer.ok(null, data);
    }
}
