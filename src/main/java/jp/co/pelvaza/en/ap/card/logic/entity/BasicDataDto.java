/*
 * A mutable bean for the basic four items (name, address, gender, date of birth) plus two
 * substitute-character strings for name and address. Callers fill it through setters and read it
 * through getters, and every field is null until it is set. The fields carry no checks or
 * defaults, so whatever is set is exactly what gets read back and serialized.
 */
package jp.co.pelvaza.en.ap.card.logic.entity;

/**
 * 基本4情報 entity; its JSON is part of the signed data, so the field names matter.
 */
public class BasicDataDto {
    private String name;
    private String address;
    private String gender;
    private String dateOfBirth;
    /**
     * Both substitute-character fields stay null unless their setters are called; nothing here
     * derives them from the name or the address.
     */
    private String substituteCharacterOfAddress;
    private String substituteCharacterOfName;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getAddress() {
        return address;
    }

    public String getGender() {
        return gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getName() {
        return name;
    }

    public String getSubstituteCharacterOfAddress() {
        return substituteCharacterOfAddress;
    }

    public String getSubstituteCharacterOfName() {
        return substituteCharacterOfName;
    }

    public void setSubstituteCharacterOfName(String substituteCharacterOfName) {
        this.substituteCharacterOfName = substituteCharacterOfName;
    }

    public void setSubstituteCharacterOfAddress(String substituteCharacterOfAddress) {
        this.substituteCharacterOfAddress = substituteCharacterOfAddress;
    }
}
