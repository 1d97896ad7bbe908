package signreq;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "version",
    "files2Sign",
    "cookie",
    "transform",
    "signature",
    "signaturePDF",
    "otp",
    "certificateChangeRequest",
    "silentMode",
    "minWinVer",
    "minUxVer",
    "minMacVer"
})
@XmlRootElement(name = "Document")
public class Document {

    // Binding is by field, so JAXB reads and writes these fields directly and the setters below
    // never run during unmarshalling. Any check or conversion added to a setter is bypassed for
    // parsed input. Every field here must also be listed in the propOrder above, or JAXB refuses
    // to build the context.
    @XmlElement(name = "Version", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected int version;
    // Marking this required does not make unmarshalling fail on its own. Without a schema set on
    // the unmarshaller, a document lacking Files2Sign still parses and this field stays null, so
    // callers must check it.
    @XmlElement(name = "Files2Sign", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
    protected Document.Files2Sign files2Sign;
    // Optional; when null, no Cookie element is written on output.
    @XmlElement(name = "Cookie", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Document.Cookie cookie;
    // Marked required like Files2Sign, so the same rule holds: input without Transform still
    // unmarshals, with this field null.
    @XmlElement(name = "Transform", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
    protected Document.Transform transform;
    // Signature, SignaturePDF, OTP and CertificateChangeRequest are all optional. Each stays null
    // when its element is missing, and a null one is omitted when marshalling.
    @XmlElement(name = "Signature", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Document.Signature signature;
    @XmlElement(name = "SignaturePDF", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Document.SignaturePDF signaturePDF;
    @XmlElement(name = "OTP", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Document.OTP otp;
    @XmlElement(name = "CertificateChangeRequest", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Document.CertificateChangeRequest certificateChangeRequest;
    // SilentMode and the three minimum-version fields are wrappers, so null means the element was
    // absent and null values are left out when marshalling. The primitive version field cannot
    // express absence in the same way.
    @XmlElement(name = "SilentMode", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Boolean silentMode;
    @XmlElement(name = "MinWinVer", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Integer minWinVer;
    @XmlElement(name = "MinUxVer", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Integer minUxVer;
    @XmlElement(name = "MinMacVer", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
    protected Integer minMacVer;

    /**
     * Gets the value of the version property.
     * 
     */
    public int getVersion() {
        // Returns 0 both when Version was 0 and when the element was missing; the two cases cannot
        // be told apart here.
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     */
    public void setVersion(int value) {
        this.version = value;
    }

    /**
     * Gets the value of the files2Sign property.
     * 
     * @return
     *     possible object is
     *     {@link Document.Files2Sign }
     *     
     */
    public Document.Files2Sign getFiles2Sign() {
        return files2Sign;
    }

    /**
     * Sets the value of the files2Sign property.
     * 
     * @param value
     *     allowed object is
     *     {@link Document.Files2Sign }
     *     
     */
    public void setFiles2Sign(Document.Files2Sign value) {
        this.files2Sign = value;
    }

    /**
     * Gets the value of the cookie property.
     * 
     * @return
     *     possible object is
     *     {@link Document.Cookie }
     *     
     */
    public Document.Cookie getCookie() {
        return cookie;
    }

    /**
     * Sets the value of the cookie property.
     * 
     * @param value
     *     allowed object is
     *     {@link Document.Cookie }
     *     
     */
    public void setCookie(Document.Cookie value) {
        this.cookie = value;
    }

    /**
     * Gets the value of the transform property.
     * 
     * @return
     *     possible object is
     *     {@link Document.Transform }
     *     
     */
    public Document.Transform getTransform() {
        return transform;
    }

    /**
     * Sets the value of the transform property.
     * 
     * @param value
     *     allowed object is
     *     {@link Document.Transform }
     *     
     */
    public void setTransform(Document.Transform value) {
        this.transform = value;
    }

    /**
     * Gets the value of the signature property.
     * 
     * @return
     *     possible object is
     *     {@link Document.Signature }
     *     
     */
    public Document.Signature getSignature() {
        return signature;
    }

    /**
     * Sets the value of the signature property.
     * 
     * @param value
     *     allowed object is
     *     {@link Document.Signature }
     *     
     */
    public void setSignature(Document.Signature value) {
        this.signature = value;
    }

    /**
     * Gets the value of the signaturePDF property.
     * 
     * @return
     *     possible object is
     *     {@link Document.SignaturePDF }
     *     
     */
    public Document.SignaturePDF getSignaturePDF() {
        return signaturePDF;
    }

    /**
     * Sets the value of the signaturePDF property.
     * 
     * @param value
     *     allowed object is
     *     {@link Document.SignaturePDF }
     *     
     */
    public void setSignaturePDF(Document.SignaturePDF value) {
        this.signaturePDF = value;
    }

    /**
     * Gets the value of the otp property.
     * 
     * @return
     *     possible object is
     *     {@link Document.OTP }
     *     
     */
    public Document.OTP getOTP() {
        return otp;
    }

    /**
     * Sets the value of the otp property.
     * 
     * @param value
     *     allowed object is
     *     {@link Document.OTP }
     *     
     */
    public void setOTP(Document.OTP value) {
        this.otp = value;
    }

    /**
     * Gets the value of the certificateChangeRequest property.
     * 
     * @return
     *     possible object is
     *     {@link Document.CertificateChangeRequest }
     *     
     */
    public Document.CertificateChangeRequest getCertificateChangeRequest() {
        return certificateChangeRequest;
    }

    /**
     * Sets the value of the certificateChangeRequest property.
     * 
     * @param value
     *     allowed object is
     *     {@link Document.CertificateChangeRequest }
     *     
     */
    public void setCertificateChangeRequest(Document.CertificateChangeRequest value) {
        this.certificateChangeRequest = value;
    }

    /**
     * Gets the value of the silentMode property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSilentMode() {
        // May return null despite the is-prefix. Unboxing the result straight into a boolean
        // throws NullPointerException when SilentMode was absent.
        return silentMode;
    }

    /**
     * Sets the value of the silentMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSilentMode(Boolean value) {
        this.silentMode = value;
    }

    /**
     * Gets the value of the minWinVer property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMinWinVer() {
        // Null when MinWinVer was absent; unboxing into an int throws in that case.
        return minWinVer;
    }

    /**
     * Sets the value of the minWinVer property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMinWinVer(Integer value) {
        this.minWinVer = value;
    }

    /**
     * Gets the value of the minUxVer property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMinUxVer() {
        // Null when MinUxVer was absent; same unboxing caveat as getMinWinVer.
        return minUxVer;
    }

    /**
     * Sets the value of the minUxVer property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMinUxVer(Integer value) {
        this.minUxVer = value;
    }

    /**
     * Gets the value of the minMacVer property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMinMacVer() {
        // Null when MinMacVer was absent; same unboxing caveat as getMinWinVer.
        return minMacVer;
    }

    /**
     * Sets the value of the minMacVer property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMinMacVer(Integer value) {
        this.minMacVer = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "namespace",
        "serialStrNode",
        "issuerStrNode",
        "subjectStrNode",
        "nameStrNode",
        "validFromDateNode",
        "validToDateNode",
        "publicKeyBase64StrNode"
    })
    public static class CertificateChangeRequest {

        // Only SerialStrNode and IssuerStrNode are marked required. Every other string here is
        // null when its element is absent, and even the required two are null if the input lacks
        // them.
        @XmlElement(name = "Namespace", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String namespace;
        @XmlElement(name = "SerialStrNode", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected String serialStrNode;
        @XmlElement(name = "IssuerStrNode", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected String issuerStrNode;
        @XmlElement(name = "SubjectStrNode", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String subjectStrNode;
        @XmlElement(name = "NameStrNode", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String nameStrNode;
        @XmlElement(name = "ValidFromDateNode", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String validFromDateNode;
        @XmlElement(name = "ValidToDateNode", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String validToDateNode;
        @XmlElement(name = "PublicKeyBase64StrNode", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String publicKeyBase64StrNode;

        /**
         * Gets the value of the namespace property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNamespace() {
            return namespace;
        }

        /**
         * Sets the value of the namespace property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNamespace(String value) {
            this.namespace = value;
        }

        /**
         * Gets the value of the serialStrNode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSerialStrNode() {
            return serialStrNode;
        }

        /**
         * Sets the value of the serialStrNode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSerialStrNode(String value) {
            this.serialStrNode = value;
        }

        /**
         * Gets the value of the issuerStrNode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getIssuerStrNode() {
            return issuerStrNode;
        }

        /**
         * Sets the value of the issuerStrNode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setIssuerStrNode(String value) {
            this.issuerStrNode = value;
        }

        /**
         * Gets the value of the subjectStrNode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSubjectStrNode() {
            return subjectStrNode;
        }

        /**
         * Sets the value of the subjectStrNode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSubjectStrNode(String value) {
            this.subjectStrNode = value;
        }

        /**
         * Gets the value of the nameStrNode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNameStrNode() {
            return nameStrNode;
        }

        /**
         * Sets the value of the nameStrNode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNameStrNode(String value) {
            this.nameStrNode = value;
        }

        /**
         * Gets the value of the validFromDateNode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValidFromDateNode() {
            return validFromDateNode;
        }

        /**
         * Sets the value of the validFromDateNode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValidFromDateNode(String value) {
            this.validFromDateNode = value;
        }

        /**
         * Gets the value of the validToDateNode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValidToDateNode() {
            return validToDateNode;
        }

        /**
         * Sets the value of the validToDateNode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValidToDateNode(String value) {
            this.validToDateNode = value;
        }

        /**
         * Gets the value of the publicKeyBase64StrNode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPublicKeyBase64StrNode() {
            return publicKeyBase64StrNode;
        }

        /**
         * Sets the value of the publicKeyBase64StrNode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPublicKeyBase64StrNode(String value) {
            this.publicKeyBase64StrNode = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "name",
        "value"
    })
    public static class Cookie {

        // Name and Value are both marked required, but a Cookie element missing either still
        // unmarshals with that string left null.
        @XmlElement(name = "Name", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected String name;
        @XmlElement(name = "Value", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected String value;

        /**
         * Gets the value of the name property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "useCertInEnvelope4Access",
        "files"
    })
    public static class Files2Sign {

        // This flag is bound independently of Transform.useCertInEnvelope4Access. Setting one does
        // not affect the other, and each is null when its own element is absent.
        @XmlElement(name = "UseCertInEnvelope4Access", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected Boolean useCertInEnvelope4Access;
        // Each entry becomes one repeated Files element holding a single DownloadURL and UploadURL
        // pair. The element is marked required, yet an empty list produces no Files element on
        // output.
        @XmlElement(name = "Files", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected List<Document.Files2Sign.Files> files;

        /**
         * Gets the value of the useCertInEnvelope4Access property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isUseCertInEnvelope4Access() {
            // Null when UseCertInEnvelope4Access was absent from Files2Sign.
            return useCertInEnvelope4Access;
        }

        /**
         * Sets the value of the useCertInEnvelope4Access property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setUseCertInEnvelope4Access(Boolean value) {
            this.useCertInEnvelope4Access = value;
        }

        /**
         * Gets the value of the files property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the files property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFiles().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Document.Files2Sign.Files }
         * 
         * 
         */
        public List<Document.Files2Sign.Files> getFiles() {
            // The list is created lazily, so this getter never returns null. Calling it on an
            // instance that had no Files elements leaves an empty list behind, and that list still
            // marshals to no Files elements at all.
            if (files == null) {
                files = new ArrayList<Document.Files2Sign.Files>();
            }
            // This is the live list held by the object, not a copy. Whatever is added or removed
            // through it is exactly what gets marshalled, and there is no setter to swap it out.
            return this.files;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "downloadURL",
            "uploadURL"
        })
        public static class Files {

            // Both URLs are marked required, yet either may be null after unmarshalling input that
            // omits it.
            @XmlElement(name = "DownloadURL", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
            protected String downloadURL;
            @XmlElement(name = "UploadURL", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
            protected String uploadURL;

            /**
             * Gets the value of the downloadURL property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDownloadURL() {
                return downloadURL;
            }

            /**
             * Sets the value of the downloadURL property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDownloadURL(String value) {
                this.downloadURL = value;
            }

            /**
             * Gets the value of the uploadURL property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUploadURL() {
                return uploadURL;
            }

            /**
             * Sets the value of the uploadURL property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUploadURL(String value) {
                this.uploadURL = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "certificateSearchOption",
        "signatureType",
        "detachedSignature",
        "signatureMethod",
        "digestMethod",
        "includeCertPublicKey"
    })
    public static class Signature {

        // CertificateSearchOption and SignatureType are marked required. The remaining Signature
        // elements are optional and null when absent.
        @XmlElement(name = "CertificateSearchOption", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected String certificateSearchOption;
        @XmlElement(name = "SignatureType", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected String signatureType;
        // Optional; null when no DetachedSignature element was present, so callers must check
        // before reading its references.
        @XmlElement(name = "DetachedSignature", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected Document.Signature.DetachedSignature detachedSignature;
        @XmlElement(name = "SignatureMethod", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String signatureMethod;
        @XmlElement(name = "DigestMethod", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String digestMethod;
        @XmlElement(name = "IncludeCertPublicKey", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected Boolean includeCertPublicKey;

        /**
         * Gets the value of the certificateSearchOption property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCertificateSearchOption() {
            return certificateSearchOption;
        }

        /**
         * Sets the value of the certificateSearchOption property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCertificateSearchOption(String value) {
            this.certificateSearchOption = value;
        }

        /**
         * Gets the value of the signatureType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSignatureType() {
            return signatureType;
        }

        /**
         * Sets the value of the signatureType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSignatureType(String value) {
            this.signatureType = value;
        }

        /**
         * Gets the value of the detachedSignature property.
         * 
         * @return
         *     possible object is
         *     {@link Document.Signature.DetachedSignature }
         *     
         */
        public Document.Signature.DetachedSignature getDetachedSignature() {
            return detachedSignature;
        }

        /**
         * Sets the value of the detachedSignature property.
         * 
         * @param value
         *     allowed object is
         *     {@link Document.Signature.DetachedSignature }
         *     
         */
        public void setDetachedSignature(Document.Signature.DetachedSignature value) {
            this.detachedSignature = value;
        }

        /**
         * Gets the value of the signatureMethod property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSignatureMethod() {
            return signatureMethod;
        }

        /**
         * Sets the value of the signatureMethod property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSignatureMethod(String value) {
            this.signatureMethod = value;
        }

        /**
         * Gets the value of the digestMethod property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDigestMethod() {
            return digestMethod;
        }

        /**
         * Sets the value of the digestMethod property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDigestMethod(String value) {
            this.digestMethod = value;
        }

        /**
         * Gets the value of the includeCertPublicKey property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isIncludeCertPublicKey() {
            return includeCertPublicKey;
        }

        /**
         * Sets the value of the includeCertPublicKey property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIncludeCertPublicKey(Boolean value) {
            this.includeCertPublicKey = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "appendSignature2NodeName",
            "appendSignature2NodeNamespace",
            "references"
        })
        public static class DetachedSignature {

            // AppendSignature2NodeName is marked required, while its namespace is optional and may
            // be null.
            @XmlElement(name = "AppendSignature2NodeName", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
            protected String appendSignature2NodeName;
            @XmlElement(name = "AppendSignature2NodeNamespace", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
            protected String appendSignature2NodeNamespace;
            // Each entry becomes a References element wrapping exactly one Reference string. On
            // the wire, Reference therefore sits inside repeated References elements rather than
            // directly under DetachedSignature.
            @XmlElement(name = "References", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
            protected List<Document.Signature.DetachedSignature.References> references;

            /**
             * Gets the value of the appendSignature2NodeName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAppendSignature2NodeName() {
                return appendSignature2NodeName;
            }

            /**
             * Sets the value of the appendSignature2NodeName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAppendSignature2NodeName(String value) {
                this.appendSignature2NodeName = value;
            }

            /**
             * Gets the value of the appendSignature2NodeNamespace property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAppendSignature2NodeNamespace() {
                return appendSignature2NodeNamespace;
            }

            /**
             * Sets the value of the appendSignature2NodeNamespace property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAppendSignature2NodeNamespace(String value) {
                this.appendSignature2NodeNamespace = value;
            }

            /**
             * Gets the value of the references property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the references property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getReferences().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link Document.Signature.DetachedSignature.References }
             * 
             * 
             */
            public List<Document.Signature.DetachedSignature.References> getReferences() {
                // Lazily created like Files2Sign.getFiles, so it never returns null. An empty list
                // marshals to no References elements although the element is marked required.
                if (references == null) {
                    references = new ArrayList<Document.Signature.DetachedSignature.References>();
                }
                // Live list: changes made through it are what gets marshalled, and no setter
                // exists to replace it.
                return this.references;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "reference"
            })
            public static class References {

                @XmlElement(name = "Reference", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
                protected String reference;

                /**
                 * Gets the value of the reference property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getReference() {
                    return reference;
                }

                /**
                 * Sets the value of the reference property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setReference(String value) {
                    this.reference = value;
                }

            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "visible",
        "page",
        "posX",
        "posY",
        "height",
        "width",
        "fontSize",
        "cryptoStandard",
        "hashing"
    })
    public static class SignaturePDF {

        // Visible is a Boolean and may be null. Page, PosX, PosY, Height, Width and FontSize are
        // primitive ints, so when absent they unmarshal as 0. They are also always written when
        // marshalling, so a block that never set them goes out as zeros rather than being left
        // out.
        @XmlElement(name = "Visible", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected Boolean visible;
        @XmlElement(name = "Page", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected int page;
        @XmlElement(name = "PosX", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected int posX;
        @XmlElement(name = "PosY", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected int posY;
        @XmlElement(name = "Height", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected int height;
        @XmlElement(name = "Width", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected int width;
        @XmlElement(name = "FontSize", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected int fontSize;
        // CryptoStandard and Hashing are plain strings; this class enforces no set of allowed
        // values for them.
        @XmlElement(name = "CryptoStandard", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String cryptoStandard;
        @XmlElement(name = "Hashing", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String hashing;

        /**
         * Gets the value of the visible property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean getVisible() {
            // Returns null when Visible was absent. The get-prefix instead of is- makes no
            // difference to JAXB, because binding here is by field.
            return visible;
        }

        /**
         * Sets the value of the visible property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setVisible(Boolean value) {
            this.visible = value;
        }

        /**
         * Gets the value of the page property.
         * 
         */
        public int getPage() {
            // Returns 0 when Page was absent, the same as an explicit 0.
            return page;
        }

        /**
         * Sets the value of the page property.
         * 
         */
        public void setPage(int value) {
            this.page = value;
        }

        /**
         * Gets the value of the posX property.
         * 
         */
        public int getPosX() {
            return posX;
        }

        /**
         * Sets the value of the posX property.
         * 
         */
        public void setPosX(int value) {
            this.posX = value;
        }

        /**
         * Gets the value of the posY property.
         * 
         */
        public int getPosY() {
            return posY;
        }

        /**
         * Sets the value of the posY property.
         * 
         */
        public void setPosY(int value) {
            this.posY = value;
        }

        /**
         * Gets the value of the height property.
         * 
         */
        public int getHeight() {
            return height;
        }

        /**
         * Sets the value of the height property.
         * 
         */
        public void setHeight(int value) {
            this.height = value;
        }

        /**
         * Gets the value of the width property.
         * 
         */
        public int getWidth() {
            return width;
        }

        /**
         * Sets the value of the width property.
         * 
         */
        public void setWidth(int value) {
            this.width = value;
        }

        /**
         * Sets the value of the fontSize property.
         * 
         */
        public void setFontSize(int value) {
            this.fontSize = value;
        }

        /**
         * Gets the value of the fontSize property.
         * 
         */
        public int getFontSize() {
            return fontSize;
        }

        /**
         * Sets the value of the cryptoStandard property.
         * 
         */
        public void setCryptoStandard(String value) {
            this.cryptoStandard = value;
        }

        /**
         * Gets the value of the cryptoStandard property.
         * 
         */
        public String getCryptoStandard() {
            return cryptoStandard;
        }

        /**
         * Gets the value of the hashing property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getHashing() {
            return hashing;
        }

        /**
         * Sets the value of the hashing property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setHashing(String value) {
            this.hashing = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "displayText",
        "signing",
        "length",
        "style",
        "passwordProtected",
        "signHash"
    })
    public static class OTP {

        // Every OTP element except SignHash is marked required. As elsewhere, that marking alone
        // does not stop a missing element from unmarshalling as null or 0.
        @XmlElement(name = "DisplayText", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected String displayText;
        @XmlElement(name = "Signing", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected Boolean signing;
        // Length is a primitive int: a missing Length reads as 0 and is always written, even
        // though the element is marked required. Signing and PasswordProtected are Booleans and
        // remain null when their elements are absent.
        @XmlElement(name = "Length", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected int length;
        @XmlElement(name = "Style", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected String style;
        @XmlElement(name = "PasswordProtected", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd", required = true)
        protected Boolean passwordProtected;
        @XmlElement(name = "SignHash", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String signHash;

        /**
         * Gets the value of the displayText property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDisplayText() {
            return displayText;
        }

        /**
         * Sets the value of the displayText property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDisplayText(String value) {
            this.displayText = value;
        }

        /**
         * Gets the value of the signing property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isSigning() {
            // May return null despite the is-prefix. Unboxing into a boolean throws when Signing
            // was absent, even though the element is marked required.
            return signing;
        }

        /**
         * Sets the value of the signing property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setSigning(Boolean value) {
            this.signing = value;
        }

        /**
         * Gets the value of the length property.
         * 
         */
        public int getLength() {
            // Returns 0 when Length was absent, the same as an explicit 0.
            return length;
        }

        /**
         * Sets the value of the length property.
         * 
         */
        public void setLength(int value) {
            this.length = value;
        }

        /**
         * Gets the value of the style property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getStyle() {
            return style;
        }

        /**
         * Sets the value of the style property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setStyle(String value) {
            this.style = value;
        }

        /**
         * Gets the value of the passwordProtected property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isPasswordProtected() {
            // Same null caveat as isSigning for a missing PasswordProtected element.
            return passwordProtected;
        }

        /**
         * Sets the value of the passwordProtected property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setPasswordProtected(Boolean value) {
            this.passwordProtected = value;
        }

        /**
         * Gets the value of the signHash property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSignHash() {
            return signHash;
        }

        /**
         * Sets the value of the signHash property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSignHash(String value) {
            this.signHash = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "enable",
        "useCertInEnvelope4Access",
        "useGenericVisualizationFromURL"
    })
    public static class Transform {

        // Enable is a primitive boolean, so a missing Enable element reads as false and the
        // element is always written on output. The other two elements are optional and stay null
        // when absent.
        @XmlElement(name = "Enable", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected boolean enable;
        @XmlElement(name = "UseCertInEnvelope4Access", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected Boolean useCertInEnvelope4Access;
        @XmlElement(name = "UseGenericVisualizationFromURL", namespace = "http://www.mojdenar.si/xsd/signature/2013/10/SignReq.xsd")
        protected String useGenericVisualizationFromURL;

        /**
         * Gets the value of the enable property.
         * 
         */
        public boolean isEnable() {
            // Returns false when Enable was absent, the same as an explicit false.
            return enable;
        }

        /**
         * Sets the value of the enable property.
         * 
         */
        public void setEnable(boolean value) {
            this.enable = value;
        }

        /**
         * Gets the value of the useCertInEnvelope4Access property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isUseCertInEnvelope4Access() {
            // Unlike isEnable, this can return null when the element was absent.
            return useCertInEnvelope4Access;
        }

        /**
         * Sets the value of the useCertInEnvelope4Access property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setUseCertInEnvelope4Access(Boolean value) {
            this.useCertInEnvelope4Access = value;
        }

        /**
         * Gets the value of the useGenericVisualizationFromURL property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUseGenericVisualizationFromURL() {
            return useGenericVisualizationFromURL;
        }

        /**
         * Sets the value of the useGenericVisualizationFromURL property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUseGenericVisualizationFromURL(String value) {
            this.useGenericVisualizationFromURL = value;
        }

    }

}
