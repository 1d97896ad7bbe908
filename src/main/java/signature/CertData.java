/*
 * Holds one certificate's details as JavaFX string properties set once in the constructor. Getters
 * expose Subject, SerialNo, Issuer and ValidTo, while Alias and Purpose are read only through
 * their public fields.
 */
package signature;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.property.SimpleStringProperty;

/**
 * A row of the certificate table; the columns read Subject, SerialNo, Issuer and ValidTo.
 */
public class CertData {

	public final SimpleStringProperty Subject;
	public final SimpleStringProperty SerialNo;
	public final SimpleStringProperty Issuer;
	public final SimpleStringProperty ValidTo;
	public final SimpleStringProperty Alias;
	public final SimpleStringProperty Purpose;

	public CertData(String subject, String serial, String issuer, Date validTo, String alias, String purpose) {
		Subject = new SimpleStringProperty(subject);
		SerialNo = new SimpleStringProperty(serial);
		Issuer = new SimpleStringProperty(issuer);
		// Keeps only the day, as yyyy-MM-dd in the default time zone; a null validTo makes format
		// throw.
		ValidTo = new SimpleStringProperty(new SimpleDateFormat("yyyy-MM-dd").format(validTo));
		Alias = new SimpleStringProperty(alias);
		Purpose = new SimpleStringProperty(purpose);
	}

	public String getSubject() {
		return Subject.get();
	}

	public String getSerialNo() {
		return SerialNo.get();
	}

	public String getIssuer() {
		return Issuer.get();
	}

	public String getValidTo() {
		return ValidTo.get();
	}
}
