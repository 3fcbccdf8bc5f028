/*
 * Reads the rating details answer: BaseRequest's envelope plus a data object. The data object
 * holds the worker's name, total score, a score per criterion, highlight pairs and comment texts.
 * There are no setters, and each value is a nullable wrapper or list.
 */
package br.com.solvovia.ilocate.app.rating.details.model;

import java.util.List;

import br.com.solvovia.ilocate.app.model.BaseRequest;

/**
 * The worker's rating: total score, a score per criterion, highlights and the clients' comments.
 */
public class RatingDetailsRequest extends BaseRequest {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String workerName;
        /**
         * A Double, so a missing score stays null instead of becoming 0.
         */
        private Double totalScore;
        private List<Criteria> criterias;
        private List<Highlight> highlights;
        private List<String> comments;

        public String getWorkerName() {
            return workerName;
        }

        public Double getTotalScore() {
            return totalScore;
        }

        public List<Criteria> getCriterias() {
            return criterias;
        }

        public List<Highlight> getHighlights() {
            return highlights;
        }

        public List<String> getComments() {
            return comments;
        }
    }

    /**
     * One criterion and its score from 0 to 10.
     */
    public static class Criteria {
        private String name;
        private Double value;

        public String getName() {
            return name;
        }

        public Double getValue() {
            return value;
        }
    }

    public static class Highlight {
        private String description;
        /**
         * Kept as text, unlike the criterion scores, which are Double.
         */
        private String value;

        public String getDescription() {
            return description;
        }

        public String getValue() {
            return value;
        }
    }
}
