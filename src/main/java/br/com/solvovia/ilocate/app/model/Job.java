/*
 * Holds one job and its ordered list of JobItem stops, plus cost, timing and swap flags, as a
 * Serializable model extending BaseModel. The main logic is getCurrentBeingUpdatedJobItem, which
 * picks the index of the stop now being worked on. It goes by list order when delivery is ordered,
 * and otherwise by the item or 1-based position that OngoingJobAdapter exposes through static
 * getters. Equality between two Jobs rests only on id, and the nested Tag is a plain name, color
 * and icon holder.
 */
package br.com.solvovia.ilocate.app.model;

import br.com.solvovia.ilocate.app.controller.adapter.OngoingJobAdapter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Job extends BaseModel implements Serializable {
    /**
     * Named status strings; setStatus stores any string, so nothing in this class limits status to
     * these five values.
     */
    public static final String STATUS_ALLOCATING = "ALLOCATING";
    public static final String STATUS_ONGOING = "ONGOING";
    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_CANCELLED = "CANCELLED";
    public static final String STATUS_ABANDONED = "ABANDONED";

    private Long id;
    private Date startDate, assignmentDate;
    private String title;
    private String status;

    private Long expectedTime, expectedDistance, totalCost;
    private Long expectedDistanceFirstPoint, expectedTimeFirstPoint;
    /**
     * routed is a primitive and starts false; preAllocated is a Boolean that also starts false but
     * can be set to null through setPreAllocated.
     */
    private boolean routed = false;
    private Boolean preAllocated = false;

    private Client client;
    private List<JobItem> jobItemList;
    private Tag tag;
    private Double bonusPercentage;
    private boolean accepted;
    private Boolean allowSwap;
    private Boolean mustSwap;
    /**
     * Starts at 0 and changes only through setPendingRequests, which replaces the value rather
     * than adding to it.
     */
    private int pendingRequests = 0;
    /**
     * Left null, this still reads as ordered, because getOrderedDelivery reports null as true.
     */
    private Boolean orderedDelivery;
    private Long timeout;
    private Boolean shouldReturnToOrigin;
    private Long totalCostNoBonus;

    public Double getBonusPercentage() {
        return bonusPercentage;
    }

    public void setBonusPercentage(Double bonusPercentage) {
        this.bonusPercentage = bonusPercentage;
    }

    public Long getTotalCostNoBonus() {
        return totalCostNoBonus;
    }

    public void setTotalCostNoBonus(Long totalCostNoBonus) {
        this.totalCostNoBonus = totalCostNoBonus;
    }

    public Boolean getShouldReturnToOrigin() {
        return shouldReturnToOrigin;
    }

    public void setShouldReturnToOrigin(Boolean shouldReturnToOrigin) {
        this.shouldReturnToOrigin = shouldReturnToOrigin;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getAssignmentDate() {
        return assignmentDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getExpectedTime() {
        return expectedTime;
    }

    public Long getExpectedDistance() {
        return expectedDistance;
    }

    public Long getExpectedDistanceFirstPoint() {
        return expectedDistanceFirstPoint;
    }

    public Long getExpectedTimeFirstPoint() {
        return expectedTimeFirstPoint;
    }

    public Long getTotalCost() {
        return totalCost;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public List<JobItem> getJobItemList() {
        return jobItemList;
    }

    public boolean getRouted() {
        return routed;
    }

    public void setRouted(boolean routed) {
        this.routed = routed;
    }

    public Boolean getPreAllocated() {
        return preAllocated;
    }

    public Boolean getAllowSwap() {
        return allowSwap;
    }

    public void setAllowSwap(Boolean allowSwap) {
        this.allowSwap = allowSwap;
    }

    public Boolean getMustSwap() {
        return mustSwap;
    }

    public void setMustSwap(Boolean mustSwap) {
        this.mustSwap = mustSwap;
    }

    public void setPreAllocated(Boolean preAllocated) {
        this.preAllocated = preAllocated;
    }

    public void setJobItemList(List<JobItem> jobItemList) {
        this.jobItemList = jobItemList;
    }

    /**
     * Returns the index in jobItemList of the stop being handled, and 0 whenever no rule picks
     * one, so a result of 0 cannot tell the first stop from no match. jobItemList must be
     * non-null, and in the unordered branches each compared item needs a non-null id or status.
     */
    public int getCurrentBeingUpdatedJobItem() {
        List<JobItem> itemList = this.getJobItemList();
        // getOrderedDelivery already turns null into true, so this branch covers both unset and
        // true. Example: items finished, finished, open give 2; if every item is finished the loop
        // ends and the method returns 0.
        if(this.getOrderedDelivery() == null || this.getOrderedDelivery()) {
            for (int i = 0; i < itemList.size(); i++) {
                JobItem ji = itemList.get(i);
                if (ji.getFinishDate() == null) return i;
            }
        }else {
            // Unordered delivery with a selected item: find it by id. Its index is returned only
            // while it has no finish date; a finished one gives 0, and an id not in the list also
            // ends at 0.
            if (OngoingJobAdapter.getJobItemSelected() != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    JobItem ji = itemList.get(i);
                    if (ji.getId().equals(OngoingJobAdapter.getJobItemSelected().getId())) {
                        if (ji.getFinishDate() == null) return i;
                        return 0;
                    }
                }
            } else {
                // No selected item and no selected position: take the first stop whose status
                // equals STATUS_ON_THE_WAY, whose value is NOT_STARTED, and that has no finish
                // date.
                if (OngoingJobAdapter.getPositionJobItemSelected() == null) {
                    for (int i = 0; i < itemList.size(); i++) {
                        JobItem ji = itemList.get(i);
                        if (ji.getStatus().equals(JobItem.STATUS_ON_THE_WAY) && ji.getFinishDate() == null) return i;
                    }
                } else {
                    // The selected position counts from 1, so position 3 reads index 2. It must
                    // lie between 1 and the list size or get throws IndexOutOfBoundsException. If
                    // that stop is not an open NOT_STARTED one, the method returns 0.
                    JobItem ji = itemList.get(OngoingJobAdapter.getPositionJobItemSelected() - 1);
                    if (ji.getStatus().equals(JobItem.STATUS_ON_THE_WAY) && ji.getFinishDate() == null)
                        return OngoingJobAdapter.getPositionJobItemSelected() - 1;
                }
            }
        }
        return 0;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        // Non-Job arguments, null included, go to BaseModel's equals. Two Jobs are equal when
        // their ids are equal; the argument's id must be non-null or this throws
        // NullPointerException.
        if(!(obj instanceof Job)) return super.equals(obj);
        return ((Job)obj).getId().equals(this.getId());
    }

    /**
     * Static nested, so a Tag can be built and serialized without an enclosing Job.
     */
    public static class Tag implements Serializable {
        private String name;
        private String color;
        private String icon;

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getColor() {
            return color;
        }
        public void setColor(String color) {
            this.color = color;
        }
        public String getIcon() {
            return icon;
        }
        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    public int getPendingRequests() {
        return pendingRequests;
    }

    /**
     * Overwrites the count; a caller that wants to increment must read the old value and write the
     * new one itself.
     */
    public synchronized void setPendingRequests(int newValue) {
        this.pendingRequests = newValue;
    }

    public Boolean getOrderedDelivery() {
        // Maps an unset value to true, so callers see ordered delivery by default and never get
        // null.
        return orderedDelivery == null? true : orderedDelivery;
    }

    public void setOrderedDelivery(Boolean orderedDelivery) {
        this.orderedDelivery = orderedDelivery;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
