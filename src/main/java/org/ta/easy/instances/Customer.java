package org.ta.easy.instances;

/**
 * The signed-in passenger: the phone and the code that every request to the service carries.
 */
public class Customer {
    private static final Customer INSTANCE = new Customer();

    private String phone;
    private String code;

    public static Customer getInstance() {
        return INSTANCE;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
