/*
 * Shows a modal table of the certificates in a key store, lets the user pick one and loads its
 * private key into selectedKey. GetCert builds the window, then FillData gets the store password
 * once, reads the store through KeyStoreReader and turns each usable alias into a CertData row.
 * The OK handler passes the chosen alias, storePasswd and, on Mac, a generated key password to
 * CertFactory.GetPrivateKey. storePasswd and storePasswdAssigned live on the instance, so a later
 * GetCert call on the same object skips the password prompt.
 */
package application;

import java.security.AccessController;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import signature.CertData;
import signature.CertFactory;
import signature.Common;
import signature.KeyStoreReader;

/**
 * Dialog for selecting certificates
 */
public class DlgCert
{
	/**
	 * Set true by FillData after its first run so later runs reuse storePasswd; a caller can set
	 * it together with storePasswd to skip the prompt.
	 */
	public Boolean storePasswdAssigned = false;
	/**
	 * Handed to KeyStoreReader to open the store and again to CertFactory for the key; on Mac it
	 * is never asked for and keeps whatever the caller set.
	 */
	public char[] storePasswd;
	/**
	 * Picks the Mac paths: no window icon, no store password prompt, only key entries listed, and
	 * a generated key password.
	 */
	public Common.OsType osType;
	
	private TableView<CertData> table = new TableView<CertData>();  
	private ObservableList<CertData> data;
	private Stage appStage;
	private Stage dialog;
	/**
	 * Result of GetCert, written by the button handlers and read once showAndWait returns; it
	 * starts false.
	 */
	private Boolean done = false;
	private Rectangle2D screenSize;
	/**
	 * Read by the caller after GetCert returns true.
	 */
	public KeyStore.PrivateKeyEntry selectedKey;
	/**
	 * Loaded by FillData and read by the OK handler; GetCert calls FillData before showAndWait, so
	 * the store exists before any click.
	 */
	private KeyStore store;
	
	/**
	 * Cons.
	 */
	public DlgCert()
	{
		
	}
	
	/**
	 * Dialog
	 * @param stage Parent form
	 * @return Da li je izabrao?
	 * @throws Exception Ex.
	 */
	public Boolean GetCert(Stage stage) throws Exception
	{
		// Returns true after OK on a selected row whose private key was loaded; Cancel, closing
		// the window or a failure loading the key gives false.
		dialog = new Stage();
	    dialog.initStyle(StageStyle.UTILITY);
	    // Application modality plus showAndWait below make GetCert block until the window closes,
	    // so done holds its final value when returned.
	    dialog.initModality(Modality.APPLICATION_MODAL); 
	    dialog.initOwner(stage);
	    screenSize = Screen.getPrimary().getVisualBounds();
	    appStage = stage;

	    AnchorPane ancPane = new AnchorPane();
	    Scene scene = new Scene(ancPane, 600, 500);
	    
	    dialog.setScene(scene);
	    dialog.setTitle("Select certificate");
	    if (osType != Common.OsType.Mac)
	    	dialog.getIcons().add(new Image("/resources/mojdenar.png"));
	    
	    // Centrirao na sredini
	    dialog.setX((screenSize.getWidth() - scene.getWidth()) / 2);
	    // With a 1920 by 1040 visual area the 600 by 500 scene is placed at x 660 and y 270.
	    dialog.setY((screenSize.getHeight() - scene.getHeight()) / 2);
	    
	    // Podesavanje tabele
	    table.setEditable(true);

	    TableColumn colSubject = new TableColumn("Subject");
	    // Widths follow the table width: a third each for subject and issuer, a sixth for serial
	    // and a seventh for the date, 41/42 of the width in all.
	    colSubject.prefWidthProperty().bind(table.widthProperty().divide(3));
	    colSubject.setSortable(false);
	    // PropertyValueFactory finds the named property on CertData by reflection, so renaming
	    // that accessor leaves the column blank.
	    colSubject.setCellValueFactory(
	    		new PropertyValueFactory<CertData, String>("Subject"));
	    
	    TableColumn colSerial = new TableColumn("Serial");
	    colSerial.prefWidthProperty().bind(table.widthProperty().divide(6));
	    colSerial.setSortable(false);
	    colSerial.setCellValueFactory(
	    		new PropertyValueFactory<CertData, String>("SerialNo"));
	    
	    TableColumn colIssuer = new TableColumn("Issuer");
	    colIssuer.prefWidthProperty().bind(table.widthProperty().divide(3));
	    colIssuer.setSortable(false);
	    colIssuer.setCellValueFactory(
	    		new PropertyValueFactory<CertData, String>("Issuer"));
	    
	    TableColumn colValidTo = new TableColumn("Valid To");
	    colValidTo.prefWidthProperty().bind(table.widthProperty().divide(7));
	    colValidTo.setSortable(false);
	    colValidTo.setCellValueFactory(
	    		new PropertyValueFactory<CertData, String>("ValidTo"));
	    			    
	    // Dugmad
	    Button btnCancel = new Button("Cancel");
	    btnCancel.setMaxWidth(80);
	    btnCancel.setMinWidth(80);
	    btnCancel.setPrefWidth(80);
	    
	    Button btnOK = new Button("OK");    
	    btnOK.setMaxWidth(80);
	    btnOK.setMinWidth(80);
	    btnOK.setPrefWidth(80);    
	    // Lets Enter trigger OK.
	    btnOK.setDefaultButton(true);

	    btnOK.setOnAction(new EventHandler<ActionEvent>()
	    {
			@Override
			public void handle(ActionEvent e)
			{
				// A failure loading the key, an abort included, is shown and sets done back to
				// false.
				done = true;
				CertData selCer = table.getSelectionModel().getSelectedItem();
				
				if (selCer != null)
				{
					try
					{
						CertFactory cFac = new CertFactory();
						char[] certPassword = null;
						
						// Elsewhere the key password stays null.
						if (osType == Common.OsType.Mac)
							certPassword = getPasswd(false);
						
						selectedKey = cFac.GetPrivateKey(store, 
								selCer.Alias.get(),
								storePasswd, certPassword);
					}
					catch (AbortException ex)
					{
						done = false;
						DlgMessage.ShowMessageDialog(appStage, "Operacion canceled!", true);
					}
					catch (Exception ex)
					{
						done = false;
						DlgMessage.ShowExceptionDialog(appStage, ex);
					}
					
					// Runs after success and failure alike, so a failed key load ends the dialog
					// with false instead of letting the user pick another row.
					dialog.close();
				}
				else
					DlgMessage.ShowMessageDialog(appStage, "Please, select certificate!", false);				
			}
		});
	    
	    btnCancel.setOnAction(new EventHandler<ActionEvent>()
	    {
			@Override
			public void handle(ActionEvent e)
			{
				done = false;
				DlgMessage.ShowMessageDialog(appStage, "Operacion canceled!", true);
				dialog.close();
			}
		});
	    	    
	    HBox hbBtns = new HBox();
	    hbBtns.setPadding(new Insets(8, 8, 8, 8));
	    hbBtns.setSpacing(10);
	    hbBtns.getChildren().addAll(btnOK, btnCancel);

	    ancPane.getChildren().addAll(table, hbBtns);
	    
	    AnchorPane.setRightAnchor(table, 8.0);
		AnchorPane.setTopAnchor(table, 8.0);
		AnchorPane.setLeftAnchor(table, 8.0);
		AnchorPane.setBottomAnchor(table, 45.0);
		AnchorPane.setBottomAnchor(hbBtns, 2.0);
		AnchorPane.setRightAnchor(hbBtns, 0.0);
		
		// Podaci
		FillData();
		
		// If FillData threw, for example the AbortException of a cancelled store password prompt,
		// GetCert has already ended and the window is never shown.
		table.getColumns().addAll(colSubject, colSerial, colIssuer, colValidTo);
		table.setItems(data);
		
		dialog.showAndWait();
				
		return done;
	}
	
	/**
	 * Generise random sifru
	 * @return Sifra
	 */
	public static char[] GenMacOsRandomPass()
	{
		int min = 10000;
		int max = 99999;
		// nextInt(89999) gives 0 to 89998, so the result runs from 10000 to 99998 and always has
		// five digits; 42 gives "10042".
		int random = new SecureRandom().nextInt(max - min) + min;
		return Integer.toString(random).toCharArray();
	}
	
	/**
	 * Dijalog za password
	 * @param store Da li je za store
	 * @return Password
	 * @throws Exception Ex.
	 */
	private char[] getPasswd(boolean store) throws Exception
	{
		// On Mac no dialog is shown and the store flag is ignored.
		if (osType == Common.OsType.Mac)
			return GenMacOsRandomPass();
		
		DlgPasswd dlg = new DlgPasswd();
		
		// DlgPasswd throws AbortException on Cancel or window close, and it passes through to the
		// caller.
		return dlg.GetPasswd(appStage, store, osType);
	}
	
	/**
	 * Popunjavanje tabele
	 * @throws Exception Ex.
	 */
	private void FillData() throws Exception
	{
		// A new list on each call, so rows never pile up across calls.
		data = FXCollections.observableArrayList();
		KeyStoreReader ksReader = new KeyStoreReader();
		ksReader.osType = osType;
		
		// Uzimanje password-a
		if (storePasswdAssigned == false)
		{
			if (osType != Common.OsType.Mac)
				storePasswd = getPasswd(true);
		}
		
		// Set even on Mac, where storePasswd was not asked for.
		storePasswdAssigned = true;
		
		ksReader.StorePasswd = storePasswd;
		// Runs the reader's action through AccessController and takes the KeyStore it returns.
		store = AccessController.doPrivileged(ksReader);
	
		Enumeration<String> aliases = store.aliases(); 
		
		while(aliases.hasMoreElements()) 
		{ 
		    String alias = aliases.nextElement(); 
		    
		    X509Certificate tmpCert = null;
		    
		    // Mac: samo stavke sa kljucem
		    if (osType == Common.OsType.Mac)
		    {
		    	// On Mac entries without a private key are left out; elsewhere every alias that
		    	// has a certificate becomes a row.
		    	if (store.isKeyEntry(alias) == true) 		    		
		    		tmpCert = (X509Certificate)store.getCertificate(alias);
		    }
		    else
		    	tmpCert = (X509Certificate)store.getCertificate(alias);
		    
		    if (tmpCert != null)
		    {
		    	String subject = tmpCert.getSubjectX500Principal().getName();
		    	// For "CN=Test User,O=Org,C=RS" the index is 0, skipping three characters leaves
		    	// "Test User,O=Org,C=RS", and cutting at the first comma gives "Test User"; a name
		    	// without CN is shown whole, and a final CN keeps the rest.
		    	int _idx = subject.indexOf("CN=");
		    	
		    	if (_idx >= 0)
		    	{
		    		_idx += 3;
		    		
		    		subject = subject.substring(_idx);
		    		int _idxEnd = subject.indexOf(",");
		    		
		    		if (_idxEnd > 0)
		    			subject = subject.substring(0, _idxEnd);
		    	}
		    	
		    	String purpose;
		    	boolean[] keyUsage = tmpCert.getKeyUsage();
		    	
		    	// Bit 0 of key usage is digitalSignature; a certificate without the extension
		    	// returns null and is marked Other.
		    	if (keyUsage != null && keyUsage[0])
		    		purpose = "Digital Signature";
		    	else
		    		purpose = "Other";
		    	
		    	
		    	// The serial is shown in lowercase hex, so 255 becomes "ff".
		    	data.add(new CertData(subject,
		    			tmpCert.getSerialNumber().toString(16),		    			
		    			tmpCert.getIssuerDN().getName(),
		    			tmpCert.getNotAfter(),
		    			alias,
		    			purpose));
		    }
		} 
	} 
}
