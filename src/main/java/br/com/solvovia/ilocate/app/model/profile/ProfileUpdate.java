/*
 * Holds the worker's profile as one Serializable bean in four optional parts: personal, company
 * and financial data, and a list of tags. Because it is Serializable, the whole profile can travel
 * in a Bundle to each editor. Each part and each tag has a copy() that duplicates its fields, so
 * an editor can change the duplicate while the profile it was given stays as read. An editor
 * returns a fresh ProfileUpdate with only the part it changed set and the other parts null.
 */
package br.com.solvovia.ilocate.app.model.profile;

import java.io.Serializable;
import java.util.List;

/**
 * The worker's profile as the backend sends it, and the part of it an editor changes.
 */
public class ProfileUpdate implements Serializable {

    /**
     * Any of these four may be null. An update built by an editor sets only one of them, and the
     * display code substitutes an empty part for a null one.
     */
    private PersonalData personalData;
    private CompanyData companyData;
    private FinancialData financialData;
    private List<Tag> tags;

    public PersonalData getPersonalData() {
        return personalData;
    }

    public void setPersonalData(PersonalData personalData) {
        this.personalData = personalData;
    }

    public CompanyData getCompanyData() {
        return companyData;
    }

    public void setCompanyData(CompanyData companyData) {
        this.companyData = companyData;
    }

    public FinancialData getFinancialData() {
        return financialData;
    }

    public void setFinancialData(FinancialData financialData) {
        this.financialData = financialData;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public static class PersonalData implements Serializable {
        private String name;
        private String email;
        private String cpf;
        private String phone;
        private String password;

        /**
         * Copies every field, password included, so the returned object can be edited without
         * touching this one. The String values themselves are shared, since Strings cannot change.
         */
        public PersonalData copy() {
            PersonalData copy = new PersonalData();
            copy.name = name;
            copy.email = email;
            copy.cpf = cpf;
            copy.phone = phone;
            copy.password = password;
            return copy;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getCpf() {
            return cpf;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    public static class CompanyData implements Serializable {
        private String name;
        private String cnpj;
        private String city;
        private String vehicle;
        private String address;

        /**
         * Copies all five fields. CompanyEditorFragment then sets only address and city on the
         * copy, so name, cnpj and vehicle carry over exactly as received.
         */
        public CompanyData copy() {
            CompanyData copy = new CompanyData();
            copy.name = name;
            copy.cnpj = cnpj;
            copy.city = city;
            copy.vehicle = vehicle;
            copy.address = address;
            return copy;
        }

        public String getName() {
            return name;
        }

        public String getCnpj() {
            return cnpj;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getVehicle() {
            return vehicle;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    public static class FinancialData implements Serializable {
        private String bankName;
        private String agency;
        private String account;

        /**
         * Copies all three fields. FinancialEditorFragment then overwrites each of them with the
         * typed text, so the copy mainly gives it a fresh object to fill.
         */
        public FinancialData copy() {
            FinancialData copy = new FinancialData();
            copy.bankName = bankName;
            copy.agency = agency;
            copy.account = account;
            return copy;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getAgency() {
            return agency;
        }

        public void setAgency(String agency) {
            this.agency = agency;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }

    /**
     * A delivery type (grouping 0) or an equipment (grouping 1) the worker may have.
     */
    public static class Tag implements Serializable {
        private Long id;
        private String label;
        /**
         * Whether the worker has this tag. TagListAdapter writes it directly when the tag's check
         * box is toggled, and ProfileFragment lists only selected tags.
         */
        private boolean selected;
        /**
         * Both ProfileFragment and TagListAdapter filter tags by this value. ProfileFragment shows
         * grouping 0 and grouping 1 as two separate label lists.
         */
        private int groupingId;

        /**
         * Duplicates the tag, selected flag included, so the copy's flag can be toggled without
         * changing this tag.
         */
        public Tag copy() {
            Tag copy = new Tag();
            copy.id = id;
            copy.label = label;
            copy.selected = selected;
            copy.groupingId = groupingId;
            return copy;
        }

        public Long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getGroupingId() {
            return groupingId;
        }
    }
}
