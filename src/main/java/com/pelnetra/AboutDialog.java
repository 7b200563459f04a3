/*
 * Builds the modal, resizable jPort control panel with four tabs: settings buttons with the
 * look-and-feel selector, an HTML about page, an HTML license page and a generated system report.
 * The constructor builds the exit button, calls createPage0 to createPage3 to fill the four panel
 * fields, adds them as tabs, places the dialog against the main window and only then shows it. The
 * settings buttons work on the shared main window win and on static state in SetEnv. An update
 * runs through runUpdate on its own thread.
 */
package com.pelnetra;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class AboutDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTabbedPane tabbedPane;
	private JButton closeButton;
	private JPanel settingsPanel,aboutPanel,licensePanel,systemPanel;
	/**
	 * Assigned by the background thread in runUpdate, replaced by a new service on each update.
	 */
	private UpdateService updateService;	
	/**
	 * Main window, used as parent of the dialogs opened here, as source of the look-and-feel box
	 * and refreshed after a file is opened.
	 */
	private JPort win;

	public AboutDialog(JPort win) {
		this.win=win;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("jPort Control Panel");
		setModal(true);
		setResizable(true);
		Dimension res = Toolkit.getDefaultToolkit().getScreenSize();
		// Caps the size at 350 by 280 but shrinks to a smaller screen; a screen 320 pixels wide
		// gives a width of 320.
		Dimension size = new Dimension(Math.min(350, res.width),Math.min(280, res.height));
		setSize(size);
		
		JPanel topPanel = new JPanel();
		JPanel lowerPanel = new JPanel();
		lowerPanel.setPreferredSize(new Dimension(580, 35));
		
		SetEnv.updateInThread();
		
		closeButton = new JButton();
		closeButton.setText("Exit");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});
		lowerPanel.add(closeButton, null);
		topPanel.setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.CENTER);
		getContentPane().add(lowerPanel,BorderLayout.SOUTH);
		// The pages must be built first, because addTab below takes the panel fields these methods
		// assign.
		createPage0();createPage1();createPage2();createPage3();
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Settings",settingsPanel);
		tabbedPane.addTab("About",aboutPanel);
		tabbedPane.addTab("License",licensePanel);
		tabbedPane.addTab("System",systemPanel);
		topPanel.add(tabbedPane, BorderLayout.CENTER);
		Util.rightWithin(win,this);
		// The web index is read only when no list is held yet, whether it is null or empty.
		if(SetEnv.webpjp==null || SetEnv.webpjp.size()==0)SetEnv.readWebIndexThread();
		// The dialog is modal, so this call blocks until it is closed; everything must be set up
		// before it.
		setVisible(true);
		
	}

	public void createPage0(){
		settingsPanel=new JPanel(new BorderLayout());
		
		JButton bupdate = new JButton("PJP update");
		bupdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runUpdate(true);			
			}
		});
		
		JButton readp = new JButton("Open PJP file");
		readp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in SetEnv.currPath and shows only .pjp and .PJP files.
				JFileChooser fileChooser = new JFileChooser(new File(SetEnv.currPath));
				String[] extensions = { "pjp","PJP"};
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Portable Java Programs (pjp)", extensions);
				fileChooser.setFileFilter(filter);
				int returnVal = fileChooser.showOpenDialog(win);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					// Unzips first, then records the program in the local index and rebuilds the
					// main window's menu so it lists it.
					SetEnv.UnzipPJPfile(win, file);
					String PJPname=file.getName();
					// Takes the program name from the file name, so "tool.pjp" becomes "tool";
					// replace is case-sensitive, so "tool.PJP" keeps its ending.
					PJPname=PJPname.replace(".pjp","");
					PJP pjp=new PJP(PJPname);
					SetEnv.addToLocalIndex(pjp);
					win.refreshMenu();
				}
			}
		});
		
		JButton wwwbutton = new JButton("PJP manager");
		wwwbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new OnlineProgramsDialog(win);
			}
		});
		
		JButton userbutton = new JButton("Activate");
		// A positive license value counts as activated and disables the button; 0 leaves it
		// enabled.
		if(SetEnv.getLicenseValid()>0) {
			userbutton.setText("Activated"); userbutton.setEnabled(false);
		}
		
		userbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LoginDialog loginDlg = new LoginDialog(win);
				loginDlg.setVisible(true);
				if (loginDlg.isSucceeded() && loginDlg.getUsername()!=null && loginDlg.getPass()!=null) {
					String name = loginDlg.getUsername().trim();
					String pass = loginDlg.getPass().trim();
					// Needs at least 2 characters of name and 4 of password after trimming;
					// shorter input only shows a message and stores nothing.
					if (name.length() > 1 && pass.length()>3) {
						SetEnv.setUsername(name);
						SetEnv.setPass(pass);
						// Stores the fetched license value, which the checks above and in runUpdate
						// compare with 0.
						SetEnv.setLicenseValid(SetEnv.fetchLicense());
					} else JOptionPane.showMessageDialog(win, "jPort is not activated. Your username or password is too short!");	
				}
			}
		});
				
		JPanel buttons=new JPanel();
		// Two rows with columns as needed, so the four buttons fill a 2 by 2 grid.
		buttons.setLayout(new GridLayout(2,0));
		JPanel other=new JPanel(new FlowLayout());
		JPanel center=new JPanel(new FlowLayout());
		buttons.add(readp);
		buttons.add(bupdate);
		buttons.add(wwwbutton);
		buttons.add(userbutton);
		
		JComboBox lookCombo=win.getLooks();
		lookCombo.setPreferredSize(new Dimension(200, 60));
		TitledBorder title = BorderFactory.createTitledBorder("Look & Feel");
		title.setTitleJustification(TitledBorder.LEFT);
		title.setTitlePosition(TitledBorder.ABOVE_TOP);
		title.setTitleFont(new Font("Arial", Font.PLAIN, 10));
		lookCombo.setBorder(title);
		center.add(lookCombo);
		
		// The status is set to OK first, then to restart and to activate in that order when their
		// conditions hold.
		SetEnv.setStatusGood("OK");
		if(SetEnv.needrestart.size()>0 )SetEnv.setStatusRestart(); 
		if(SetEnv.getLicenseValid()==0) SetEnv.setStatusActivate("Need to activate");
		
		TitledBorder title1 = BorderFactory.createTitledBorder("Status:");
		title1.setTitleFont(new Font("Arial", Font.PLAIN, 10));
		title1.setTitleJustification(TitledBorder.LEFT);
		title1.setTitlePosition(TitledBorder.ABOVE_TOP);
		// The status component is held in SetEnv, not in this dialog; it is given its border and
		// size each time this page is built.
		SetEnv.status.setBorder(title1);
		SetEnv.status.setPreferredSize(new Dimension(200, 60));
		other.add(SetEnv.status);
		settingsPanel.add(buttons,BorderLayout.NORTH);
		settingsPanel.add(center,BorderLayout.CENTER);
		settingsPanel.add(other,BorderLayout.SOUTH);
	}
	
	public void createPage1(){		
		aboutPanel=new JPanel();
		aboutPanel.setLayout(new BorderLayout());
		JEditorPane epane = new JEditorPane();
		epane.setOpaque(false);
		epane.setContentType("text/html;charset=ISO-8859-1");
		epane.setAutoscrolls(true);
		epane.setEditable(false);

		// The name is resolved relative to this class's package, giving
		// com/pelnetra/html/about.html on the classpath.
		URL page = getClass().getResource("html/about.html");
		try {
			epane.setPage(page);
		} catch (Exception e) {
			System.err.println("Couldn't read  URL: " + page.toString());
			epane.setContentType("text/plain");
		}
		JScrollPane jsp = new JScrollPane(epane);
		aboutPanel.add(jsp);
	}
	
	public void createPage2(){	
		licensePanel=new JPanel();
		licensePanel.setLayout(new BorderLayout());
		JEditorPane epane = new JEditorPane();
		epane.setOpaque(false);
		epane.setContentType("text/html;charset=ISO-8859-1");
		epane.setAutoscrolls(true);
		epane.setEditable(false);
		// Same loading as the about page, resolved to com/pelnetra/html/license.html.
		URL page = getClass().getResource("html/license.html");
		try {
			epane.setPage(page);
		} catch (Exception e) {
			System.err.println("Couldn'tread URL: " + page.toString());
			epane.setContentType("text/plain");
		}
		JScrollPane jsp = new JScrollPane(epane);
		licensePanel.add(jsp);	
	}
	
	public void createPage3(){	
		systemPanel=new JPanel();
		systemPanel.setLayout(new BorderLayout());
		JEditorPane epane = new JEditorPane(); 
		epane.setOpaque(false);
		epane.setContentType("text/html;charset=ISO-8859-1");
		epane.setAutoscrolls(true);
		epane.setEditable(false);
		// Called before the build author, version and date fields are read below.
		SetEnv.readManifest();
		String htmlTitle = "<h2> jPort</h2>";
		String htmlAuthor = "<b>Author: "+SetEnv.BUILD_BY+ "</b><br>";
		String htmlVersion = "<b>Version: "+SetEnv.VERSION+"</b><br>";
		String htmlBuildTime = "Build time: " + SetEnv.BUILD_DATE+"<br>";
		String all = htmlTitle + htmlAuthor + htmlVersion + htmlBuildTime;
		
		String home=System.getProperty("user.home");
		String name=System.getProperty("user.name");
		String dir=System.getProperty("user.dir");
		String os=System.getProperty("os.name");
		String ver=System.getProperty("os.version");
		String arc=System.getProperty("os.arch");
		String javer=System.getProperty("java.version");
		String vendor=System.getProperty("java.vendor");
		String url=System.getProperty("java.vendor.url");
		String inst=System.getProperty("java.home");
		String classPath=System.getProperty("java.class.path");
		
		// Puts each class path entry on its own line.
		String path = classPath.replace(File.pathSeparator,"<br>");
		
		// Requests a collection first so the free-memory figure counts less unreachable garbage.
		Runtime.getRuntime().gc();
		// In megabytes: 52428800 bytes shows as 50.
		long freemem = Runtime.getRuntime().freeMemory()/(1024*1024);
		// Memory the JVM currently holds, also in whole megabytes, rounded down.
		long totmem = Runtime.getRuntime().totalMemory()/(1024*1024);
		
		
		String mess="";
		String mess1="<HTML><font face = arial size = 4 color = 000000> <BR> &nbsp&nbsp  Home directory - "+home
		+ " &nbsp <BR> &nbsp&nbsp  User Name - "+name+" &nbsp <BR> &nbsp&nbsp  Working dir - "+dir+" &nbsp </font>";
		
		String mess2="<font face = arial size = 4 color = 000000> <BR> &nbsp&nbsp  Look & Feel: "+win.lookandfeel 
		+" &nbsp </font>";
		mess=mess1+mess2+ "<font face = arial size = 4 color = 000000><BR> &nbsp&nbsp  Operating System - "+os+" &nbsp <BR> &nbsp&nbsp  System "
		+ " Architecture - "+arc+" &nbsp <BR> &nbsp&nbsp  System Version - "+ver+" &nbsp <BR> &nbsp&nbsp  Free memory - @ " + freemem 
		+ "Mb &nbsp <BR> &nbsp&nbsp  Memory available to Java - @ " + totmem +"Mb &nbsp </font>";
	    mess=mess+ "<font face = arial size = 4 color = 000000><BR> &nbsp&nbsp  Java version - "+javer+" &nbsp <BR> &nbsp&nbsp  Vendor - "+vendor
		+ " &nbsp <BR> &nbsp&nbsp  Url - "+url+" &nbsp <BR> &nbsp&nbsp  Installation dir - "+inst+" &nbsp <BR> &nbsp&nbsp  Classpath - "+path
		+ " &nbsp </font></HTML>";
	    
		try {
			// The header block and the report are joined into one HTML string; a failure falls
			// back to an empty plain-text pane.
			epane.setText(all+mess);
		} catch (Exception e) {
			System.err.println("Couldn't create HTML");
			epane.setContentType("text/plain");
		}
		JScrollPane jsp = new JScrollPane(epane);
		// Moves the caret to the start so the scroll pane opens at the top of the report.
		epane.setCaretPosition(0);
		systemPanel.add(jsp);		
	}
	
	/**
	 * Refuses the update on first execution without activation; otherwise runs the update service
	 * on a new thread so the modal dialog's event thread is not held up.
	 */
	private void runUpdate(final boolean xcheck){
		if(SetEnv.firstExecution && SetEnv.getLicenseValid()==0){
			JOptionPane.showMessageDialog(win,"jPort is not activated. \nThis is free trial version");
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				updateService=new UpdateService(win,false);
				updateService.StartUpdate(true);
			}
		};
		thread.start();
	}
	
}
