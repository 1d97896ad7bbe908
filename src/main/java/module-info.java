/**
 * Opens all packages to reflection, which lets PropertyValueFactory read CertData properties.
 */
open module mdSigJavaFX
{
	requires javafx.base;
	requires javafx.graphics;
	requires javafx.controls;
	requires java.xml.crypto;
	requires java.xml.bind;
	requires javafx.web;
	
	exports envelope;
	exports application;
	exports signature;
	exports signreq;
}
