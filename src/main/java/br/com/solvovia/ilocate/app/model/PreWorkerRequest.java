/*
 * Models pre-worker registration data through a Data payload that holds a list of AreaVehicle
 * entries and two separate PreWorkerData fields, preworker and preworkerData, each read by its own
 * getter. PreWorkerData holds vehicle, document, company and bank details. Its primitive upload
 * flags are exposed through Boolean getters and setters whose names differ from the fields, and
 * hasOperationalTag checks membership in a stored tag list. FullRegistration extends
 * InitialRegistration with id, rg, cpf, issuing agency, vehicle and service. Data, PreWorkerData
 * and FullRegistration are non-static inner classes, so each instance needs an enclosing
 * PreWorkerRequest, and Java serialization writes that outer object with it.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.List;

public class PreWorkerRequest extends BaseRequest implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Each constant carries a separate string. getName returns that string, while the enum's own
     * name() returns the constant, so MOTO has getName MOTOR-PACKAGE but name() MOTO.
     */
    public enum VehicleType {
        BIKE("BIKE"),
        MOTO("MOTOR-PACKAGE"),
        VAN("VAN");

        /**
         * Although this field is called name, it does not replace Enum.name(), which is final and
         * keeps returning the constant identifier.
         */
        private final String name;

        VehicleType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public class Data implements Serializable {
        private List<AreaVehicle> cityVehicleAreaList;
        /**
         * preworker and preworkerData are distinct fields of the same type; filling or reading one
         * says nothing about the other.
         */
        private PreWorkerData preworker;
        private PreWorkerData preworkerData;

        public PreWorkerData getPreworkerData() {
            return this.preworkerData;
        }

        public PreWorkerData getPreworker() {
            return preworker;
        }

        public List<AreaVehicle> getCityVehicleAreaList() {
            return cityVehicleAreaList;
        }
    }

    public class PreWorkerData implements Serializable {
        /**
         * This preworker is a FullRegistration and is unrelated to Data's preworker field of type
         * PreWorkerData.
         */
        private FullRegistration preworker;

        /**
         * trunkVolume is a Long and may be null, unlike the primitive trunk flag.
         */
        private Long trunkVolume;
        private Long id;
        private Long areaConfigId;
        private Long actualStep;
        /**
         * The upload flags and trunk are primitives, false by default. Their setters take Boolean
         * and unbox it, so passing null throws NullPointerException.
         */
        private boolean uploadPhoto;
        private boolean uploadCnh;
        private boolean uploadCondumoto;
        private boolean uploadMotoDocument;
        private boolean uploadRedPlate;
        private boolean uploadBankCard;
        private boolean uploadCompanyLicense;
        private boolean trunk;
        private String secondPhoneNumber;
        /**
         * Expiration dates are kept as raw strings; nothing here parses them or checks their
         * format.
         */
        private String cnhExpirationDate;
        private String condumotoExpirationDate;
        private String redPlateExpirationDate;
        private String licensePlateNumber;
        private String companyCnpj;
        private String companyName;
        private String companyAddress;
        private String companyDistrict;
        private String companyCity;
        private String companyZipcode;
        private String companyState;
        private String companyPhoneNumber;
        private String personType;
        private String favoredName;
        private String favoredDocument;
        private String account;
        private String accountType;
        private String agency;
        private String indication;
        private String operationalTag;
        private BankListRequest.Bank bank;
        private VehicleType vehicleType;

        public FullRegistration getPreworker() {
            return preworker;
        }

        public String getOperationalTag() {
            return operationalTag;
        }

        public void setOperationalTag(String operationalTag) {
            this.operationalTag = operationalTag;
        }

        public String getCompanyCity() {
            return companyCity;
        }

        public void setCompanyCity(String companyCity) {
            this.companyCity = companyCity;
        }

        public String getCompanyState() {
            return companyState;
        }

        public void setCompanyState(String companyState) {
            this.companyState = companyState;
        }

        public String getCnhExpirationDate() {
            return cnhExpirationDate;
        }

        public void setCnhExpirationDate(String cnhExpirationDate) {
            this.cnhExpirationDate = cnhExpirationDate;
        }

        public Long getAreaConfigId() {
            return areaConfigId;
        }

        public void setAreaConfigId(Long areaConfigId) {
            this.areaConfigId = areaConfigId;
        }

        public String getCondumotoExpirationDate() {
            return condumotoExpirationDate;
        }

        public void setCondumotoExpirationDate(String condumotoExpirationDate) {
            this.condumotoExpirationDate = condumotoExpirationDate;
        }

        public String getRedPlateExpirationDate() {
            return redPlateExpirationDate;
        }

        public void setRedPlateExpirationDate(String redPlateExpirationDate) {
            this.redPlateExpirationDate = redPlateExpirationDate;
        }

        /**
         * Boxes the primitive trunk, so it never returns null.
         */
        public Boolean getTrunk() {
            return trunk;
        }

        public void setTrunk(Boolean trunk) {
            this.trunk = trunk;
        }

        public Long getTrunkVolume() {
            return trunkVolume;
        }

        public void setTrunkVolume(Long trunkVolume) {
            this.trunkVolume = trunkVolume;
        }

        /**
         * Reads uploadRedPlate under a different name. The same renaming holds for
         * getCondumotoPhoto and getCnhPhoto, and for getProfilePicture, which reads uploadPhoto,
         * and getMeiPhoto, which reads uploadCompanyLicense.
         */
        public Boolean getRedPlatePhoto() {
            return this.uploadRedPlate;
        }

        public void setRedPlatePhoto(Boolean redPlatePhoto) {
            this.uploadRedPlate = redPlatePhoto;
        }

        public Boolean getCondumotoPhoto() {
            return this.uploadCondumoto;
        }

        public void setCondumotoPhoto(Boolean condumotoPhoto) {
            this.uploadCondumoto = condumotoPhoto;
        }

        public Boolean getCnhPhoto() {
            return this.uploadCnh;
        }

        public void setCnhPhoto(Boolean cnhPhoto) {
            this.uploadCnh = cnhPhoto;
        }

        public Boolean getUploadMotoDocument() {
            return uploadMotoDocument;
        }

        public void setUploadMotoDocument(Boolean uploadMotoDocument) {
            this.uploadMotoDocument = uploadMotoDocument;
        }

        public Boolean getProfilePicture() {
            return this.uploadPhoto;
        }

        public void setProfilePicture(Boolean profilePicture) {
            this.uploadPhoto = profilePicture;
        }

        /**
         * Writes uploadCompanyLicense, the same field getMeiPhoto reads.
         */
        public void setMeiPhoto(Boolean meiPhoto) {
            this.uploadCompanyLicense = meiPhoto;
        }

        public Boolean getMeiPhoto() {
            return this.uploadCompanyLicense;
        }

        public String getSecondPhoneNumber() {
            return secondPhoneNumber;
        }

        public void setSecondPhoneNumber(String secondPhoneNumber) {
            this.secondPhoneNumber = secondPhoneNumber;
        }

        public String getIndication() {
            return indication;
        }

        public void setIndication(String indication) {
            this.indication = indication;
        }

        public String getLicensePlateNumber() {
            return licensePlateNumber;
        }

        public void setLicensePlateNumber(String licensePlateNumber) {
            this.licensePlateNumber = licensePlateNumber;
        }

        public String getCompanyCnpj() {
            return companyCnpj;
        }

        public void setCompanyCnpj(String companyCnpj) {
            this.companyCnpj = companyCnpj;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getCompanyAddress() {
            return companyAddress;
        }

        public void setCompanyAddress(String companyAddress) {
            this.companyAddress = companyAddress;
        }

        public String getCompanyDistrict() {
            return companyDistrict;
        }

        public void setCompanyDistrict(String companyDistrict) {
            this.companyDistrict = companyDistrict;
        }

        public String getCompanyZipcode() {
            return companyZipcode;
        }

        public void setCompanyZipcode(String companyZipcode) {
            this.companyZipcode = companyZipcode;
        }

        public String getCompanyPhoneNumber() {
            return companyPhoneNumber;
        }

        public void setCompanyPhoneNumber(String companyPhoneNumber) {
            this.companyPhoneNumber = companyPhoneNumber;
        }

        public Boolean getUploadBankCard() {
            return uploadBankCard;
        }

        public void setUploadBankCard(Boolean uploadBankCard) {
            this.uploadBankCard = uploadBankCard;
        }

        public String getPersonType() {
            return personType;
        }

        public void setPersonType(String personType) {
            this.personType = personType;
        }

        public String getFavoredName() {
            return favoredName;
        }

        public void setFavoredName(String favoredName) {
            this.favoredName = favoredName;
        }

        public String getFavoredDocument() {
            return favoredDocument;
        }

        public void setFavoredDocument(String favoredDocument) {
            this.favoredDocument = favoredDocument;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public BankListRequest.Bank getBank() {
            return bank;
        }

        public void setBank(BankListRequest.Bank bank) {
            this.bank = bank;
        }

        public String getAgency() {
            return agency;
        }

        public void setAgency(String agency) {
            this.agency = agency;
        }

        public VehicleType getVehicleType() {
            return vehicleType;
        }

        public void setVehicleType(VehicleType vehicleType) {
            this.vehicleType = vehicleType;
        }

        /**
         * Returns PreWorkerData's own id; this class has no setter for it.
         */
        public Long getId() {
            return id;
        }

        /**
         * This tests whether tag s appears in operationalTag. The stored value is either a single
         * tag or a bracketed list. A null or blank tag, a null s, or an empty s all give false.
         */
        public boolean hasOperationalTag(String s) {
            // The blank test trims operationalTag but uses s untrimmed, so an s with surrounding
            // spaces never matches a single-tag value.
            if(operationalTag == null || operationalTag.trim().isEmpty() || s == null || s.isEmpty()) return false;
            // A leading bracket after trimming selects list parsing; anything else is compared as
            // one tag.
            if(operationalTag.trim().charAt(0) == '[') {
                // strip brackets and spaces from a list like "[A, B]"
                String[] tags = operationalTag.replaceAll("[\\[\\] ]", "").split(",");
                // The strip also removes spaces inside tags, so a stored "Fast Lane" becomes
                // FastLane and only matches that spelling. Example: "[A, B]" becomes "A,B", splits
                // to A and B, and s = B returns true. "[]" splits to one empty string, which never
                // equals a non-empty s.
                for(String tag : tags) {
                    if(tag.equals(s)) return true;
                }
                return false;
            }else{
                // Matches are exact and case-sensitive: a stored " A " trims to A and matches s =
                // A but not a.
                return operationalTag.trim().equals(s);
            }
        }
    }

    /**
     * Adds identity, document, vehicle and service fields to InitialRegistration; service has a
     * getter but no setter in this class.
     */
    public class FullRegistration extends InitialRegistration implements Serializable {
        private Long id;
        private String rg;
        private String cpf;
        private String issuingAgency;
        private Vehicle vehicle;
        private Service service;

        public Vehicle getVehicle() {
            return vehicle;
        }

        public void setVehicle(Vehicle vehicle) {
            this.vehicle = vehicle;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getRg() {
            return rg;
        }

        public void setRg(String rg) {
            this.rg = rg;
        }

        public String getCpf() {
            return cpf;
        }

        public void setCpf(String cpf) {
            this.cpf = cpf;
        }

        public String getIssuingAgency() {
            return issuingAgency;
        }

        public void setIssuingAgency(String issuingAgency) {
            this.issuingAgency = issuingAgency;
        }

        public Service getService() {
            return service;
        }

    }
}
