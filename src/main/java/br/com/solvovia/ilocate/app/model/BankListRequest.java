/*
 * Carries a bank list under data: BankList holds the list of Bank entries, each with an id, code,
 * name and three field sizes. Only getters are defined, so every field stays null until something
 * outside these classes fills it.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.List;

public class BankListRequest extends BaseRequest implements Serializable {


    /**
     * Stays null unless assigned from outside, so getData() can return null.
     */
    private BankList data;

    public class BankList implements Serializable {

        private List<Bank> banks;

        public List<Bank> getBanks() {
            return banks;
        }

    }

    /**
     * A non-static inner class, so by Java rules creating one in code needs an enclosing
     * BankListRequest instance.
     */
    public class Bank implements Serializable {

        private Long accountFieldSize;
        private Long agencyFieldSize;
        private Long accountVerifierFieldSize;
        private Long id;
        private String code;
        private String name;

        public Bank() {
        }

        public Long getAgencyFieldSize() {
            return agencyFieldSize;
        }

        public Long getAccountFieldSize() {
            return accountFieldSize;
        }

        public Long getAccountVerifierFieldSize() {
            return accountVerifierFieldSize;
        }

        public Long getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

    }

    public BankList getData() {
        return data;
    }

}
