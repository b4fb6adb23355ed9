package com.dravetec.aztpfxsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/** PfxSign.getSign signs a hash with the key of a PKCS#12 file made here; the PKCS#7 verifies with its certificate. */
public class PfxSignTest {

    private static final String PASSWORD = "pfx-2026";

    private static byte[] makePfx(KeyPair pair) throws Exception {
        AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        X500Name name = new X500Name("CN=张三,O=Test Org,C=CN");
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(2026)));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        tbs.setSignature(sha256Rsa);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(body.getEncoded("DER"));
        byte[] der = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{body, sha256Rsa, new DERBitString(signer.sign())}).getEncoded("DER");
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));

        KeyStore store = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        store.load(null, null);
        store.setKeyEntry("sign", pair.getPrivate(), PASSWORD.toCharArray(), new java.security.cert.Certificate[]{cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD.toCharArray());
        return out.toByteArray();
    }

    @Test
    public void signsTheHashIntoAPkcs7ThatVerifiesWithItsCertificateAndRefusesAWrongPassword() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] pfx = makePfx(pair);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("合同 HT-2026-001".getBytes(StandardCharsets.UTF_8));

        // ScanSignActivity passes hash type 1
        byte[] signed = PfxSign.getSign(hash, pfx, PASSWORD, 1);

        ContentInfo info = ContentInfo.getInstance(signed);
        assertEquals(PKCSObjectIdentifiers.signedData, info.getContentType());
        SignedData data = SignedData.getInstance(info.getContent());
        Certificate cert = Certificate.getInstance(data.getCertificates().getObjectAt(0));
        assertEquals("CN=张三,O=Test Org,C=CN", cert.getSubject().toString());
        SignerInfo signer = SignerInfo.getInstance(data.getSignerInfos().getObjectAt(0));
        assertEquals(BigInteger.valueOf(2026), signer.getIssuerAndSerialNumber().getCertificateSerialNumber().getValue());
        assertEquals(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"), signer.getDigestAlgorithm().getAlgorithm());

        Signature verifier = Signature.getInstance("NONEwithRSA");
        verifier.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(
                new java.security.spec.X509EncodedKeySpec(cert.getSubjectPublicKeyInfo().getEncoded())));
        verifier.update(new DigestInfo(signer.getDigestAlgorithm(), hash).getEncoded("DER"));
        assertTrue(verifier.verify(signer.getEncryptedDigest().getOctets()));
        assertArrayEquals(pair.getPublic().getEncoded(), cert.getSubjectPublicKeyInfo().getEncoded());

        // another hash does not verify against this signature
        verifier.update(new DigestInfo(signer.getDigestAlgorithm(), MessageDigest.getInstance("SHA-256").digest(new byte[1])).getEncoded("DER"));
        assertTrue(!verifier.verify(signer.getEncryptedDigest().getOctets()));

        assertNull(PfxSign.getSign(hash, pfx, "wrong", 1));
    }
}
