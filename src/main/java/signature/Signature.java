/*
 * Builds XML digital signatures with the JSR 105 DOM API and checks incoming signed documents.
 * SignXADES, SignEnveloped and SignDetached each parse the input bytes into a namespace-aware DOM
 * with external entities and DTD loading turned off. Each then builds references, a SignedInfo and
 * a KeyInfo from the key entry's certificate, signs into the DOM and serializes the result back to
 * bytes. SignXADES first calls AddTimeStampToRoot, which fills propId and
 * qualifyingPropertiesElem; SignXADES then reads those fields, so two calls on one instance at the
 * same time would overwrite each other's values. VerifySignature validates the first XMLDSig
 * Signature element, or asks the user whether to continue when there is none, and throws
 * AbortException when the answer is no.
 */
package signature;

import application.AbortException;
import application.DlgMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import javafx.stage.Stage;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


public class Signature {

    /**
     * Id given to the SignedProperties element by AddTimeStampToRoot, in the form "SigProp-" plus
     * an upper-case UUID; SignXADES builds the SignedProperties reference URI from it, so it must
     * be set before that reference is created.
     */
    private String propId;
    /**
     * First set by AddTimeStampToRoot to the element in the first DOM. SignXADES overwrites it
     * after re-parsing, because the old element belongs to a document that is no longer used and
     * could not be moved within the new one.
     */
    private Element qualifyingPropertiesElem;

    // Keeps the parser from resolving external entities and DTDs
    private void DisableExternalEntities(DocumentBuilderFactory dbf) throws ParserConfigurationException {
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This feature name is specific to the Apache/JDK parser; if a parser does not recognise
        // any of these features, setFeature throws ParserConfigurationException, which the callers
        // turn into XmlDocumentException.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * Produces a XAdES-style signature. Each SigReference names an element by tag and the Id value
     * to reference it by; the Signature ends up as the last child of the root, with an Object
     * child holding the QualifyingProperties. Parse, signing and serialization failures are logged
     * and rethrown as XmlDocumentException or XmlSignatureException; anything else is logged and
     * rethrown unchanged.
     */
    public byte[] SignXADES(KeyStore.PrivateKeyEntry keyCert, byte[] bDoc, List<SigReference> nodesWithRefs, String append2Node,
                            ExtSigMethod method) throws Exception {
        DocumentBuilderFactory dbf;
        DocumentBuilder dBuilder;
        InputStream str;
        Document doc;
        ByteArrayOutputStream outStr;
        TransformerFactory tf;
        Transformer trans;

        try {
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DisableExternalEntities(dbf);
            dBuilder = dbf.newDocumentBuilder();
            str = new ByteArrayInputStream(bDoc);
            doc = dBuilder.parse(str);

            // Fresh for each call. It becomes the Signature element's Id and the
            // QualifyingProperties Target, and it is how the Signature is found again after
            // sign().
            String sigId = "Signature-" + UUID.randomUUID().toString().toUpperCase();

            // Adds the QualifyingProperties tree as the root's last child and sets propId, so the
            // SignedProperties element is in the DOM when its reference is digested.
            AddTimeStampToRoot(doc, keyCert, sigId);

            // Serialize and re-parse: AddTimeStampToRoot builds nodes with createElement and plain
            // xmlns attributes, which have no namespace in the DOM. After a namespace-aware round
            // trip they are real ETSI/XMLDSig namespaced nodes, so canonicalization sees what a
            // verifier parsing the output will see.
            outStr = new ByteArrayOutputStream();
            tf = TransformerFactory.newInstance();
            trans = tf.newTransformer();
            trans.transform(new DOMSource(doc), new StreamResult(outStr));
            bDoc = outStr.toByteArray();
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DisableExternalEntities(dbf);
            dBuilder = dbf.newDocumentBuilder();
            str = new ByteArrayInputStream(bDoc);
            doc = dBuilder.parse(str);

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            DOMSignContext dsc;
            // The root is the parent, so sign() appends the Signature as the root's last child.
            dsc = new DOMSignContext(keyCert.getPrivateKey(), doc.getDocumentElement());

            DigestMethod digestMethod;
            // One digest algorithm, taken from the caller's method, is shared by every reference,
            // including the SignedProperties one.
            digestMethod = fac.newDigestMethod(method.ExtDigestMethod, null);

            List<Reference> refList = new ArrayList<Reference>();


            // For each requested node, only the first element with that tag name in document order
            // is used; a name with no match aborts the whole signing.
            for (int i = 0; i < nodesWithRefs.size(); i++) {

                String nodeName = nodesWithRefs.get(i).NodeName;
                String refDesc = nodesWithRefs.get(i).ReferenceDesc;

                NodeList nl = doc.getElementsByTagName(nodeName);
                if (nl == null || nl.getLength() <= 0) {
                    throw new XmlDocumentException("Ne najdem ustreznega vozlišča <" + nodeName + ">!");
                }

                // Checks whether an attribute with local name Id already holds refDesc. If not,
                // setAttribute adds Id or replaces its value; for example, <Body Id="x"> with
                // refDesc "data" becomes <Body Id="data">. That changes the input document before
                // it is signed.
                Boolean attrFind = false;
                NamedNodeMap attributes = nl.item(0).getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node attribute = attributes.item(j);

                    if (attribute.getLocalName() != null && attribute.getLocalName().equals("Id")) {
                        if (attribute.getNodeValue() != null && attribute.getNodeValue().equals(refDesc)) {
                            attrFind = true;
                        }
                    }
                }
                if (!attrFind) {
                    Element e = (Element) nl.item(0);
                    e.setAttribute("Id", refDesc);
                }

                // Same-document reference with no transforms, so the digest covers the
                // canonicalized element and all its content.
                refList.add(fac.newReference("#" + refDesc,
                    digestMethod,
                    null,
                    null,
                    null)
                );

                // Registering Id as an ID attribute is what lets the "#" + refDesc URI resolve
                // during sign(). The parser does not treat an attribute named Id as an ID without
                // a DTD or schema, so this must stay before xmlSignature.sign.
                dsc.setIdAttributeNS((Element) nl.item(0), null, "Id");
            }


            // The Type URI marks this reference as XAdES 1.1.1 SignedProperties. propId was set by
            // AddTimeStampToRoot and survives the re-parse because it is stored as an attribute
            // value.
            refList.add(fac.newReference("#" + propId,
                digestMethod,
                null,
                "http://uri.etsi.org/01903/v1.1.1#SignedProperties",
                null)
            );
            // Takes the last match. Our QualifyingProperties was appended as the root's last
            // child, so its SignedProperties comes after any SignedProperties already in the input
            // in document order.
            NodeList nlqp = doc.getElementsByTagName("SignedProperties");
            if (nlqp != null && nlqp.getLength() >= 1) {
                dsc.setIdAttributeNS((Element) nlqp.item(nlqp.getLength() - 1), null, "Id");
            } else {
                throw new XmlDocumentException("Ne najdem ustreznega vozlišča <SignedProperties>!");
            }


            CanonicalizationMethod canonMethod;
            // Inclusive C14N without comments, used for SignedInfo. The references carry no
            // transforms, so their default canonicalization is also used.
            canonMethod = fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
                (C14NMethodParameterSpec) null);

            SignatureMethod signMethod = fac.newSignatureMethod(method.ExtSignatureMethod, null);

            SignedInfo si = fac.newSignedInfo(canonMethod, signMethod, refList);

            KeyInfoFactory kif = fac.getKeyInfoFactory();
            X509Certificate cert = (X509Certificate) keyCert.getCertificate();

            List x509Content = new ArrayList();
            x509Content.add(cert);
            X509Data xd = kif.newX509Data(x509Content);
            KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));

            // Passing sigId as the Signature Id is what links it to the QualifyingProperties
            // Target value "#" + sigId.
            XMLSignature xmlSignature = fac.newXMLSignature(si, ki, null, sigId, null);

            // All reference digests and the SignatureValue are computed here. Referenced content
            // changed after this point is not covered.
            xmlSignature.sign(dsc);


            // Looks the element up again in the re-parsed DOM, again taking the last match for the
            // same document-order reason as SignedProperties.
            nlqp = doc.getElementsByTagName("QualifyingProperties");
            if (nlqp != null && nlqp.getLength() >= 1) {
                qualifyingPropertiesElem = (Element) nlqp.item(nlqp.getLength() - 1);
            } else {
                throw new XmlDocumentException("Ne najdem ustreznega vozlišča <QualifyingProperties>!");
            }

            // Matches on the Id rather than taking the first Signature tag, so a Signature already
            // present in the input is not picked.
            NodeList nodeList = doc.getElementsByTagName("Signature");
            Element elementSig = null;
            for (int i = 0; i < nodeList.getLength(); i++) {
                String valueId = ((Element) nodeList.item(i)).getAttribute("Id");
                if (sigId.equals(valueId)) {
                    elementSig = (Element) nodeList.item(i);
                    break;
                }
            }

            Element obj;
            if (elementSig != null) {
                // Added after sign(), so the Object is not digested itself; its content is covered
                // only through the SignedProperties reference made earlier.
                obj = doc.createElement("Object");
                elementSig.appendChild(obj);
            } else {
                throw new XmlSignatureException("Unable to find Signature element with Id: " + sigId);
            }
            // Move the qualifying properties from the root into the signature's Object element
            doc.getDocumentElement().removeChild(qualifyingPropertiesElem);
            obj.appendChild(qualifyingPropertiesElem);

            // Second serialization produces the returned bytes, including the moved
            // QualifyingProperties.
            outStr = new ByteArrayOutputStream();
            tf = TransformerFactory.newInstance();
            trans = tf.newTransformer();
            trans.transform(new DOMSource(doc), new StreamResult(outStr));

            return outStr.toByteArray();
        }
        catch (ParserConfigurationException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error parsing xml document (ParserConfigurationException): " + ex.getMessage());
        } catch (SAXException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error parsing xml document (SAXException):" + ex.getMessage());
        } catch (XMLSignatureException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlSignatureException("Error signing xml document (XMLSignatureException):" + ex.getMessage());
        } catch (MarshalException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlSignatureException("Error signing xml document (MarshalException):" + ex.getMessage());
        } catch (TransformerException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error serializing signed document (TransformerException):" + ex.getMessage());
        } catch (Exception ex) {
            Common.ConsoleLogIt(ex, true);
            throw ex;
        }
    }

    /**
     * Returns a new xmlns attribute for the XAdES 1.1.1 namespace on each call. A DOM Attr can
     * belong to only one element, and reusing one raises an in-use error, so every element gets
     * its own.
     */
    private Attr GetUriEtsiNS(Document doc) {
        Attr attrNS = doc.createAttribute("xmlns");
        attrNS.setValue("http://uri.etsi.org/01903/v1.1.1#");
        return attrNS;
    }

    /**
     * Same as GetUriEtsiNS but for the XMLDSig namespace. It is used on X509IssuerName and
     * X509SerialNumber, which belong to that namespace inside the ETSI IssuerSerial.
     */
    private Attr GetXmlDsigNS(Document doc) {
        Attr attrNS = doc.createAttribute("xmlns");
        attrNS.setValue("http://www.w3.org/2000/09/xmldsig#");
        return attrNS;
    }

    /**
     * Appends QualifyingProperties (Target "#" + sigId) to the root, with SignedProperties >
     * SignedSignatureProperties below it. That holds SigningTime, SigningCertificate (Cert with
     * CertDigest and IssuerSerial) and SignaturePolicyIdentifier with an empty
     * SignaturePolicyImplied. Each call also sets propId and qualifyingPropertiesElem.
     */
    private void AddTimeStampToRoot(Document doc, KeyStore.PrivateKeyEntry cert, String sigId) throws Exception {

        Element rootElem = doc.getDocumentElement();
        Element st;
        Element qp = doc.createElement("QualifyingProperties");
        qp.setAttributeNodeNS(GetUriEtsiNS(doc));
        qualifyingPropertiesElem = qp;
        qp.setAttribute("Target", "#" + sigId);
        rootElem.appendChild(qp);
        Element sp = doc.createElement("SignedProperties");
        sp.setAttributeNodeNS(GetUriEtsiNS(doc));
        // A new UUID per call keeps the Id distinct from any SignedProperties Id already in the
        // document.
        propId = "SigProp-" + UUID.randomUUID().toString().toUpperCase();
        sp.setAttribute("Id", propId);
        qp.appendChild(sp);
        Element ssp = doc.createElement("SignedSignatureProperties");
        ssp.setAttributeNodeNS(GetUriEtsiNS(doc));
        sp.appendChild(ssp);
        st = doc.createElement("SigningTime");
        st.setAttributeNodeNS(GetUriEtsiNS(doc));
        // The current time in the default time zone is turned into xs:dateTime text with its
        // offset, shaped like YYYY-MM-DDThh:mm:ss.sss±hh:mm.
        Calendar cal = Calendar.getInstance();
        GregorianCalendar gCalendar = new GregorianCalendar();
        gCalendar.setTime(cal.getTime());
        DatatypeFactory df = DatatypeFactory.newInstance();
        XMLGregorianCalendar dateTime = df.newXMLGregorianCalendar(gCalendar);
        st.setTextContent(dateTime.toString());
        ssp.appendChild(st);
        Element sc = doc.createElement("SigningCertificate");
        sc.setAttributeNodeNS(GetUriEtsiNS(doc));
        ssp.appendChild(sc);
        X509Certificate x509 = (X509Certificate) cert.getCertificate();
        Element cer = doc.createElement("Cert");
        cer.setAttributeNodeNS(GetUriEtsiNS(doc));
        sc.appendChild(cer);
        Element cd = doc.createElement("CertDigest");
        cd.setAttributeNodeNS(GetUriEtsiNS(doc));
        cer.appendChild(cd);
        Element dm = doc.createElement("DigestMethod");
        dm.setAttributeNodeNS(GetUriEtsiNS(doc));
        // The declared certificate digest algorithm is fixed to SHA-1 regardless of the caller's
        // method. The DigestValue below must be produced with this algorithm for a verifier to
        // match it.
        dm.setAttribute("Algorithm", "http://www.w3.org/2000/09/xmldsig#sha1");
        cd.appendChild(dm);
        Element dv = doc.createElement("DigestValue");
        dv.setAttributeNodeNS(GetUriEtsiNS(doc));
        dv.setTextContent(CertFactory.getThumbPrint(x509));
        cd.appendChild(dv);
        Element is = doc.createElement("IssuerSerial");
        is.setAttributeNodeNS(GetUriEtsiNS(doc));
        cer.appendChild(is);
        Element xin = doc.createElement("X509IssuerName");
        xin.setAttributeNodeNS(GetXmlDsigNS(doc));
        // Issuer in X500Principal.toString form, which is comma-separated RDNs from getName.
        xin.setTextContent(x509.getIssuerX500Principal().toString());
        is.appendChild(xin);
        Element xsn = doc.createElement("X509SerialNumber");
        xsn.setAttributeNodeNS(GetXmlDsigNS(doc));
        // BigInteger.toString gives the serial number in decimal, as the XMLDSig X509SerialNumber
        // element expects.
        xsn.setTextContent(x509.getSerialNumber().toString());
        is.appendChild(xsn);

        Element spi = doc.createElement("SignaturePolicyIdentifier");
        spi.setAttributeNodeNS(GetUriEtsiNS(doc));
        ssp.appendChild(spi);
        Element spimp = doc.createElement("SignaturePolicyImplied");
        spimp.setAttributeNodeNS(GetUriEtsiNS(doc));
        spi.appendChild(spimp);
    }

    /**
     * Makes an enveloped signature over the whole document and appends it as the last child of the
     * root, with no Signature Id. It reports errors the same way as SignXADES.
     */
    public byte[] SignEnveloped(KeyStore.PrivateKeyEntry keyCert, byte[] bDoc, ExtSigMethod method) throws Exception {
        DocumentBuilderFactory dbf;
        DocumentBuilder dBuilder;
        InputStream str;
        Document doc;
        ByteArrayOutputStream outStr;
        TransformerFactory tf;
        Transformer trans;

        try {

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            DOMSignContext dsc;
            DigestMethod digestMethod;
            digestMethod = fac.newDigestMethod(method.ExtDigestMethod, null);
            // The enveloped transform removes the Signature element from the data being digested;
            // without it the digest would include the signature's own changing content.
            Transform sigTrans = fac.newTransform(Transform.ENVELOPED,
                (TransformParameterSpec) null);

            List<Transform> transforms = Collections.singletonList(sigTrans);
            // An empty URI means the whole document containing the signature, so no Id
            // registration is needed.
            Reference ref = fac.newReference("", digestMethod, transforms, null, null);

            CanonicalizationMethod canonMethod;
            canonMethod = fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
                (C14NMethodParameterSpec) null);

            SignatureMethod signMethod = fac.newSignatureMethod(method.ExtSignatureMethod, null);

            SignedInfo si = fac.newSignedInfo(canonMethod, signMethod, Collections.singletonList(ref));

            KeyInfoFactory kif = fac.getKeyInfoFactory();
            X509Certificate cert = (X509Certificate) keyCert.getCertificate();

            // KeyInfo carries three X509Data entries: the subject name in RFC 2253 form, the
            // certificate, and the issuer with its serial number.
            List x509Content = new ArrayList();
            x509Content.add(cert.getSubjectX500Principal().getName());
            x509Content.add(cert);
            x509Content.add(kif.newX509IssuerSerial(cert.getIssuerDN().toString(), cert.getSerialNumber()));
            X509Data xd = kif.newX509Data(x509Content);
            KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));


            // Parsing comes after the signature objects are built; the DOM is only needed for the
            // sign context.
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DisableExternalEntities(dbf);
            dBuilder = dbf.newDocumentBuilder();
            str = new ByteArrayInputStream(bDoc);
            doc = dBuilder.parse(str);
            dsc = new DOMSignContext(keyCert.getPrivateKey(), doc.getDocumentElement());
            XMLSignature xmlSignature = fac.newXMLSignature(si, ki);

            xmlSignature.sign(dsc);


            outStr = new ByteArrayOutputStream();
            tf = TransformerFactory.newInstance();
            trans = tf.newTransformer();
            trans.transform(new DOMSource(doc), new StreamResult(outStr));

            return outStr.toByteArray();
        }
        catch (ParserConfigurationException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error parsing xml document (ParserConfigurationException): " + ex.getMessage());
        } catch (SAXException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error parsing xml document (SAXException):" + ex.getMessage());
        } catch (XMLSignatureException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlSignatureException("Error signing xml document (XMLSignatureException):" + ex.getMessage());
        } catch (MarshalException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlSignatureException("Error signing xml document (MarshalException):" + ex.getMessage());
        } catch (TransformerException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error serializing signed document (TransformerException):" + ex.getMessage());
        } catch (Exception ex) {
            Common.ConsoleLogIt(ex, true);
            throw ex;
        }
    }

    /**
     * Depth-first pre-order search that returns the first element, starting with the given one,
     * having any attribute whose value equals refString, whatever the attribute is named. For
     * example, in <a name="x"><b Id="x"/></a> a search for "x" returns a. Attributes without a
     * local name are skipped, and null means no match.
     */
    public Element GetElementByAttributeValue(Element element, String refString) {
        NamedNodeMap attributes = element.getAttributes();
        for (int j = 0; j < attributes.getLength(); j++) {
            Node attribute = attributes.item(j);

            if (attribute.getLocalName() != null) {
                if (attribute.getNodeValue() != null && attribute.getNodeValue().equals(refString)) {
                    return element;
                }
            }
        }

        for (int i = 0; i < element.getChildNodes().getLength(); i++) {
            Node node = element.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element e = GetElementByAttributeValue((Element) node, refString);
                if (e != null) {
                    return e;
                }
            }
        }

        return null;
    }

    /**
     * Signs the elements whose attribute values are listed in references and places the Signature
     * as the last child of a chosen element. That element is the root when appendSig2Node is null,
     * otherwise the first element matching the tag, by qualified name, or by namespace and local
     * name when a namespace is given.
     */
    public byte[] SignDetached(KeyStore.PrivateKeyEntry keyCert, byte[] bDoc, List<String> references, String appendSig2Node, String appendSig2NodeNamespace,
                               ExtSigMethod method) throws Exception {
        DocumentBuilderFactory dbf;
        DocumentBuilder dBuilder;
        InputStream str;
        Document doc;
        ByteArrayOutputStream outStr;
        TransformerFactory tf;
        Transformer trans;

        try {
            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            DOMSignContext dsc;
            DigestMethod digestMethod;

            digestMethod = fac.newDigestMethod(method.ExtDigestMethod, null);

            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DisableExternalEntities(dbf);
            dBuilder = dbf.newDocumentBuilder();
            str = new ByteArrayInputStream(bDoc);
            doc = dBuilder.parse(str);
            Element sigNode;
            // Any failure in this block, including the null check below, becomes one
            // XmlDocumentException with the same message.
            try {
                if (appendSig2Node == null) {
                    sigNode = doc.getDocumentElement();
                } else {
                    if (appendSig2NodeNamespace == null) {
                        sigNode = (Element) doc.getElementsByTagName(appendSig2Node).item(0);
                    } else {
                        sigNode = (Element) doc.getElementsByTagNameNS(appendSig2NodeNamespace, appendSig2Node).item(0);
                    }
                }
                if (sigNode == null) {
                    throw new XmlDocumentException("Can not find element to append Signature: " + appendSig2Node);
                }
            } catch (Exception e) {
                throw new XmlDocumentException("Can not find element to append Signature: " + appendSig2Node);
            }
            dsc = new DOMSignContext(keyCert.getPrivateKey(), sigNode);


            List<Reference> refList = new ArrayList<Reference>();
            // An empty references list reaches newSignedInfo with no references, which the XMLDSig
            // API rejects with IllegalArgumentException, logged and rethrown by the last catch.
            for (String refStr : references) {

                refList.add(fac.newReference(
                    "#" + refStr,
                    digestMethod,
                    null,
                    null,
                    null)
                );

                // The element is found by attribute value alone, so the first element in document
                // order carrying that value wins, even if the attribute is not an Id.
                Element attrElem = GetElementByAttributeValue(doc.getDocumentElement(), refStr);
                if (attrElem != null) {
                    String attName = null;
                    NamedNodeMap attributes = attrElem.getAttributes();
                    // When several attributes on the element carry the value, the last one's name
                    // is registered as the ID.
                    for (int j = 0; j < attributes.getLength(); j++) {
                        Node attribute = attributes.item(j);

                        if (attribute.getLocalName() != null) {
                            if (attribute.getNodeValue() != null && attribute.getNodeValue().equals(refStr)) {
                                attName = attribute.getLocalName();
                            }
                        }
                    }
                    // Without this registration the "#" + refStr URI could not be resolved during
                    // sign(), because the parser knows no ID attributes without a DTD or schema.
                    dsc.setIdAttributeNS(attrElem, null, attName);
                } else {
                    throw new XmlDocumentException("Attribute not found with value: " + refStr);
                }
            }

            CanonicalizationMethod canonMethod;
            canonMethod = fac.newCanonicalizationMethod(
                CanonicalizationMethod.INCLUSIVE,
                (C14NMethodParameterSpec) null);

            SignatureMethod signMethod = fac.newSignatureMethod(method.ExtSignatureMethod, null);

            SignedInfo si = fac.newSignedInfo(canonMethod, signMethod, refList);

            KeyInfoFactory kif = fac.getKeyInfoFactory();
            X509Certificate cert = (X509Certificate) keyCert.getCertificate();

            List x509Content = new ArrayList();
            x509Content.add(cert.getSubjectX500Principal().getName());
            x509Content.add(cert);
            x509Content.add(kif.newX509IssuerSerial(cert.getIssuerDN().toString(), cert.getSerialNumber()));
            X509Data xd = kif.newX509Data(x509Content);
            KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));

            // No Signature Id here, so the element is not located again after signing.
            XMLSignature xmlSignature = fac.newXMLSignature(si, ki);

            xmlSignature.sign(dsc);

            outStr = new ByteArrayOutputStream();
            tf = TransformerFactory.newInstance();
            trans = tf.newTransformer();
            trans.transform(new DOMSource(doc), new StreamResult(outStr));

            return outStr.toByteArray();
        }
        catch (ParserConfigurationException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error parsing xml document (ParserConfigurationException): " + ex.getMessage());
        } catch (SAXException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error parsing xml document (SAXException):" + ex.getMessage());
        } catch (XMLSignatureException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlSignatureException("Error signing xml document (XMLSignatureException):" + ex.getMessage());
        } catch (MarshalException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlSignatureException("Error signing xml document (MarshalException):" + ex.getMessage());
        } catch (TransformerException ex) {
            Common.ConsoleLogIt(ex, false);
            throw new XmlDocumentException("Error serializing signed document (TransformerException):" + ex.getMessage());
        } catch (Exception ex) {
            Common.ConsoleLogIt(ex, true);
            throw ex;
        }
    }

    /**
     * Checks only the first Signature element in the XMLDSig namespace, in document order; any
     * others are ignored. Returns normally when that signature validates, or when there is none
     * and the user agrees to continue.
     */
    public void VerifySignature(Stage stage, byte[] bDoc) throws Exception {
        DocumentBuilderFactory dbf;
        DocumentBuilder dBuilder;
        InputStream str;
        Document doc;

        try {
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DisableExternalEntities(dbf);
            dBuilder = dbf.newDocumentBuilder();
            str = new ByteArrayInputStream(bDoc);
            doc = dBuilder.parse(str);

            NodeList listSign = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
            if (listSign.getLength() > 0) {

                Node sigNode = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
                // The key selector gets the stage so it can interact with the user while a key is
                // chosen during validation.
                KeyValueKeySelector keySel = new KeyValueKeySelector();
                keySel.appStage = stage;
                DOMValidateContext valContext = new DOMValidateContext(keySel, sigNode);
                XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
                // Rebuilds the XMLSignature from the DOM; malformed signature markup fails here
                // with an exception rather than a false result.
                XMLSignature xmlSignature = factory.unmarshalXMLSignature(valContext);
                // validate checks the SignatureValue and every reference digest; a false result
                // shows an error dialog and aborts.
                Boolean valid = xmlSignature.validate(valContext);
                if (!valid) {
                    DlgMessage.ShowMessageDialog(stage, "MDSIGN file signature is not valid!", true);
                    throw new AbortException();
                }
            } else {
                // Unsigned input is not rejected outright: declining the question throws
                // AbortException, while accepting returns with nothing verified.
                if (!DlgMessage.ShowQuestionDialog(stage, "The request for signature has been received from anonymous source and is not signed.",
                    "This could be a security problem. Do you want to continue?")) {
                    throw new AbortException();
                }
            }
        }
        catch (Exception ex) {
            // Logs and rethrows everything unchanged, including the AbortException thrown above.
            Common.ConsoleLogIt(ex, true);
            throw ex;
        }
    }
}
