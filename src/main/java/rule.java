import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Random;
import java.util.Stack;

/**
 * One class holds the window, the listeners, the parser, the evaluators and the search, and it is
 * registered as the listener of its own buttons, fields, menus and checkboxes.
 */
public class rule extends Frame
	implements ActionListener,ItemListener{
  /**
   * Largest absolute trial value drawn by the heal routines; static because heal() does its work
   * on a second instance, and printed when healing ends.
   */
  static  double maxx=0;     
  /**
   * Number of random trials over all heal routines, static for the same reason as maxx.
   */
  static	long healcount = 0;

  /**
   * Whether init() makes the frame visible; the batch modes pass false, so the components are
   * built but no window appears.
   */
  boolean showIt = true;
  /**
   * Read only by loadData(); when false no data file is opened and N, scales and the tables stay
   * unset.
   */
  boolean loadTheData = true;

  /**
   * Builds the full interface and loads the data; with showIt false the frame stays hidden, which
   * the heal and self modes rely on.
   */
  public rule(boolean showIt){
  	this.showIt = showIt;
  	init();
  }
  /**
   * Stores both flags but calls neither init() nor loadData(), so nothing is built or read until
   * init() is invoked.
   */
  public rule(boolean showIt,boolean loadTheData){
  	this.showIt = showIt;
  	this.loadTheData = loadTheData;
  }

// ======================  USER INTERFACE VARIABLES

  TextField mySR;

  /**
   * Pi, computed as twice the arc cosine of 0; the token p evaluates to it and the degree
   * conversions of sin, cos, tan and their inverses use it.
   */
  double p = 2.0 * Math.acos(0);
  String initialExpression = "x*y*z";
  /**
   * Placeholder shown at start; condense() recognises it when unchanged and substitutes
   * initialExpression.
   */
  String initialString = "Enter expressions like "+initialExpression
  	+" here, and press enter when done!";
  boolean TestPassed = true;
  /**
   * A single instance thrown by condense() and checkSyntax() for every rejected expression; the
   * reason is written to the output before it is thrown.
   */
  BadExpression BE = new BadExpression();
// the most recently found procedure
  int lastVars;
  /**
   * Table index of the last match, read by verbose() and Info() together with lastVars, which
   * picks table 1, 2 or 3; lastVars 0 means nothing has matched yet.
   */
  int lastCombo;
  String lastShort;
  /**
   * User variable names placed on the first, second and third scale of the last match, in the
   * order the reading steps use them.
   */
  String lastX,lastY,lastZ;
  String lastExpression;

  /**
   * True while output is also copied to the log writer; toggled by the Logs button and cleared by
   * setUpLogs() when the log cannot be opened.
   */
  Boolean Logging = false;
  /**
   * Log file name; setUpLogs() replaces this default with a name that carries the run counter.
   */
  String LogFile;
  PrintWriter logging;
  String version = " Sliderule Explorer version 13, May 2016";

  /**
   * Text last accepted from the expression field by Enter, start over or a Transfer button; Find
   * and All work on this copy, not on the live field text.
   */
  String expression;
  /**
   * Postfix form of expression from the latest successful condense().
   */
  String rpn;
// these variables vary over a run
  Boolean newExpression = true;
  /**
   * Position in possibles of the last candidate tried; find() resumes at mostRecent+1 and resets
   * it to -1 whenever newExpression forces a rebuild.
   */
  int mostRecent = 0;
  /**
   * Number of candidate positions; for two and three variables it covers every ordering of the
   * variables, so it is 2 or 6 times the number of stored table indices.
   */
  int applicables = 0;
  /**
   * Table indices of the candidates the checked scales allow, filled by find() only when
   * newExpression is set.
   */
  int[] possibles ;
  Boolean foundOne = false;
  /**
   * Matches found since the candidate list was last rebuilt; it numbers each reported procedure
   * and the closing summary.
   */
  int working;

// true: stop at the first match (Find), false: find all matches (All)
  Boolean once = true;

/*
  the expression tables for 1, 2 and 3 variables: entry k holds the scales
  used (scales1, scales2, scales3), the expression as shown and in postfix
  form (expressions1, expressions2, expressions3) and a test point together
  with its result (tests1, tests2, tests3).
  the entries are indexed by idx1, idx2 and idx3.
*/

// ====================== DATA VARIABLES ===============
 
    double threshold = 1.e-10;
    /**
     * Per table-1 entry the test x and the expected result; tests2 and tests3 hold x, y or x, y, z
     * followed by the result. Entries start at 1, row 0 of every table stays unused.
     */
    double tests1[][];
    double tests2[][];
    double tests3[][];
    /**
     * Scale numbers per entry, two for table 1 and four for tables 2 and 3; each is a 1-based row
     * of scales.
     */
    int scales1[][];
    int scales2[][];
    int scales3[][];
    /**
     * Column 0 is the expression as shown to the user, column 1 its postfix form, which eval1/2/3
     * evaluate.
     */
    String expressions1[][];
    String expressions2[][];
    String expressions3[][];
    /**
     * Rows 1..N from scales.data; column 0 is the name used in menus and procedures, column 1 the
     * text the list commands print in their Body and Slide headers; row 0 stays null.
     */
    String[][] scales;
    /**
     * Number of scales, the first line of scales.data; it sizes every table (N*N, 2*N*N*N and
     * N*N*N*N entries), each scale menu and each checkbox row.
     */
    int N;
    String comma = ",";
   
// These are the components that comprise the user interface
  
  Panel P1,P1row1,P1row2,P1row3,P2,P2row1,P2row2,P2row3,P2row4,P3;
  Button Quit,Find,Help,Logs,Verbose,info,All,Refresh,Syntax;
  Choice whichRule;
  Button List1V,List2V,List3V;
  TextField tExpression;
  TextField tProcedure;
  Choice V1S1,V1S2,V2S1,V2S2,V2S3,V2S4,V3S1,V3S2,V3S3,V3S4;
  TextField V1expr,V2expr,V3expr;
  Button Transfer1,Transfer2,Transfer3;
  /**
   * Scale name labels above the checkbox rows, one per scale, each in column 0 of its row.
   */
  Label[][] lscales;
  Button allScales;
  /**
   * True lists every scale in the scale menus; false lists only the scales whose Body or Slide box
   * is checked, as the populate methods apply it.
   */
  Boolean AllScales = true;


  
  /**
   * No argument opens the window; "heal" searches for new test points, "self" checks each table
   * entry against its own data, "blank" creates an instance that builds and loads nothing. Any
   * other argument does nothing.
   */
  public static void main(String[] args){
	if (args.length == 0) {
		new rule();
	} else {
		if (args[0].equals("heal")){
			new rule(false).heal();
		} else if (args[0].equals("self")){
			new rule(false).selfTest();
		} else if (args[0].equals("blank")){
			new rule(false,false);
		}
	}
	   
  } // main

 
// ================================== CONSTRUCTORS ================================= //


  public rule(){
  	init();
  }
  

  /**
   * Order matters here: logging is prepared before the first write, the colours are adjusted
   * before any button takes them, loadData() fills N and scales before the menus and checkbox rows
   * are built, and setScales() and colorAllScales() run last because they use mySR, the checkboxes
   * and the menus. Fields declared further down, such as the fonts and colours, are already set
   * because instance initializers run before any constructor body.
   */
  void init(){
    int i;

   // default values at beginning of day.
   lastCombo   = 0;
   lastShort   = "";
   lastZ       = "";
   lastY       = "";
   lastX       = "";
   lastExpression  = "";
   
// Messaging
      LogFile    = "SRE.log";
      // Logging starts out false, so this opens no file; a log is only opened when the Logs button
      // turns logging on.
      setUpLogs();
      write(version);
      String OS = System.getProperty("os.name");
      write("operating system is " + OS);
      // Replaces White and Blue for these systems before any button uses them; other systems keep
      // the field values.
      if ((OS != null) && (OS.contains("Windows") || OS.contains("Unix") || OS.contains("Linux"))){
         White = new Color(255,255,255);
         Blue = new Color(  0,  0,127);
      }

         // Ends the program if any data file cannot be read, so no later step meets an empty
         // table.
         loadData();

      
	 /**
	 * P1 is the panel that is supposed to hold the main menu and the main options
	 */
	 
	
	/**
	 * P1row1 is the first row on P1. It consists of
	 * Button: Quit   - terminate program
	 * Choice: whichRule - makes the sliderule correspond to one of the standards
	 * Button: List1V - lists the available 1 variable expressions for the selected scales
	 * Button: List2V - lists the available 2 variable expressions for the selected scales
	 * Button: List3V - lists the available 3 variable expressions for the selected scales
	 * Button: Logs   - Turn the logging of commands and responses to a file on or off
	 * Button: Help   - print information about sliderule explorer
	 */
      P1row1 = new Panel();
      P1row1.setBackground(backgroundColor);

      Quit     = new Button("Quit");
      Quit.setBackground(Red);
      Quit.setForeground(White);
      Quit.setFont(F);
      Quit.addActionListener(this);
      P1row1.add(Quit);

      whichRule = new Choice();
      whichRule.setFont(F);
      whichRule.setBackground(backgroundColor);
      whichRule.setForeground(Black);
      // Item positions are the numbers setScales() switches on: 0 all scales, 1 none, 2 the first
      // nine scales, 3 onward a fixed set per named rule; a new entry here needs a matching branch
      // there.
      whichRule.add("All Scales");
      whichRule.add("No Scales");
      whichRule.add("Arithmetic");
      whichRule.add("Aristo Scholar");
      whichRule.add("FC 2/83 N");
      whichRule.add("FC 57/89");
      whichRule.add("Pickett N-500-ES");
      whichRule.add("K+E 68-1617");
      whichRule.add("Staedtler-Mars 544A");

      whichRule.addItemListener(this);
      P1row1.add(whichRule);
			
      List1V = new Button("List 1V expressions");
      List1V.setBackground(Blue);
      List1V.setForeground(White);
      List1V.setFont(F);
      List1V.addActionListener(this);
      P1row1.add(List1V);
			
      List2V = new Button("List 2V expressions");
      List2V.setBackground(Blue);
      List2V.setForeground(White);
      List2V.setFont(F);
      List2V.addActionListener(this);
      P1row1.add(List2V);
			
      List3V = new Button("List 3V expressions");
      List3V.setBackground(Blue);
      List3V.setForeground(White);
      List3V.setFont(F);
      List3V.addActionListener(this);
      P1row1.add(List3V);		
			
      Logs     = new Button("Logs");
      if (Logging)
         Logs.setBackground(green);
      else
         Logs.setBackground(red);
      Logs.setForeground(Blue);
      Logs.setFont(F);
      Logs.addActionListener(this);
      P1row1.add(Logs);
			
      Help = new Button("Help");
      Help.setBackground(yellow);
      Help.setForeground(Blue);
      Help.setFont(F);
      Help.addActionListener(this);
      P1row1.add(Help);
        
	/**
	 * P1row2 is the second row on P1. It consists of
	 * Button:  Find   - find an alignment for the expression
     * --label - "expression" - is an explanation of the field to the right
	 * TextField: tExpression - enter algebraic expressions here
	 * Button  : All    - find all scale alignments
	 * Button: Refresh - start over
	 * Button: Syntax - explain syntax for algebraic expressions
	 */

      P1row2 = new Panel();

      Find     = new Button("Find");
      Find.setBackground(Green);
      Find.setForeground(White);
      Find.setFont(F);
      Find.addActionListener(this);
      P1row2.add(Find);
			
      Label Expression = new Label("Expression:");
      Expression.setFont(F);
      P1row2.add(Expression);

      tExpression = new TextField(60);
      tExpression.setText(initialString);
      tExpression.addActionListener(this);
      tExpression.setFont(F);
      P1row2.add(tExpression);
      // Takes the placeholder as the starting expression; condense() later swaps it for
      // initialExpression.
      expression = tExpression.getText().trim();
			
      All = new Button("All");
      All.setBackground(Green);
      All.setForeground(White);
      All.setFont(F);
      All.addActionListener(this);
      P1row2.add(All);

      Refresh = new Button("start over");
      Refresh.setBackground(Yellow);
      Refresh.setForeground(White);
      Refresh.setFont(F);
      Refresh.addActionListener(this);
      P1row2.add(Refresh);
			
      Syntax = new Button("Syntax");
      Syntax.setBackground(yellow);
      Syntax.setForeground(Black);
      Syntax.setFont(F);
      Syntax.addActionListener(this);
      P1row2.add(Syntax);
			
	/**
	 * P1row3 is the third row on P1. It consists of
	 * --label - "procedure" - which describes the field to the right
	 * TextField: tProcedure - shows the procedure that was found
	 * Button: Verbose - rewrites the procedure in a more verbose form
	 * Button: info - prints the data of the procedure
	 */

      P1row3 = new Panel();
      Label Procedure = new Label("Procedure:");
      Procedure.setFont(F);
      P1row3.add(Procedure);
			
      tProcedure = new TextField(60);
      tProcedure.setText("Click on Find to see the procedure in this field");
      // Enter in this field sends its text back as a new expression, as actionPerformed shows.
      tProcedure.addActionListener(this);
      tProcedure.setFont(F);
      P1row3.add(tProcedure);

      Verbose  = new Button("Verbose");
      Verbose.setBackground(Yellow);
      Verbose.setForeground(White);
      Verbose.setFont(F);
      Verbose.addActionListener(this);
      P1row3.add(Verbose);
	   
      info  = new Button("info");
      info.setBackground(Yellow);
      info.setForeground(White);
      info.setFont(F);
      info.addActionListener(this);
      P1row3.add(info);

      
	/*
	 * P2 is the panel that is supposed to hold the panel of scale menus
	 */
			

	/**
	 * 
	 * P2row1 is the first row on P2. It consists of
	 * --label: "in menus:"
	 * Button: allScales - button to allow all scales to show
	 * --label: "1 variable:"
	 * Choice: V1S1 - Scale1 for 1 variable scheme
	 * Choice: V1S2 - Scale2 for 1 variable scheme
	 * TextField: V1expr - write the expression to be found here as an alternative to using the top menu
	 * Button: Transfer1 - transfers V1expr to the main menu
	 * 
	 */
      P2row1 = new Panel();
      Label inMenus = new Label("in menus:");
      inMenus.setFont(F);
      P2row1.add(inMenus);

      allScales = new Button("Show All Scales");
      allScales.setBackground(Green);
      allScales.setForeground(White);
      allScales.setFont(F);
      allScales.addActionListener(this);
      P2row1.add(allScales);
      // Starts with every scale listed; colorAllScales() at the end of init() fills the menus to
      // match this flag.
      AllScales = true;
			
      Label var1 = new Label("1 variable:");
      var1.setFont(F);
      P2row1.add(var1);
      
      V1S1 = new Choice();
      V1S1.setFont(F);
      V1S1.setBackground(backgroundColor);
      V1S1.setForeground(Black);
      // Item 0 is a placeholder that scaleOf() maps to 0, so no table expression is shown until
      // real scales are picked; this initial list is rebuilt by colorAllScales().
      V1S1.add("Scale 1  ");
      for (i = 1;i<=N;i++)
         V1S1.add(scales[i][0]);
      V1S1.addItemListener(this);
      P2row1.add(V1S1);
		
      V1S2 = new Choice();
      V1S2.setFont(F);
      V1S2.setBackground(backgroundColor);
      V1S2.setForeground(Black);
      V1S2.add("Scale 2  ");
      for (i = 1;i<=N;i++)
         V1S2.add(scales[i][0]);
      V1S2.addItemListener(this);
      P2row1.add(V1S2);
		
      V1expr = new TextField(30);
      V1expr.setText("x");
      V1expr.setFont(F);
      P2row1.add(V1expr);

      Transfer1 = new Button("Transfer");
      Transfer1.setBackground(Green);
      Transfer1.setForeground(White);
      Transfer1.setFont(F);
      Transfer1.addActionListener(this);
      P2row1.add(Transfer1);
				
	/**
	 * P2row2 is the second row on P2. It consists of
	 * --label: "2 variables:"
	 * V2S1: Choice - Scale1 for 2 variables scheme
	 * V2S2: Choice - Scale2 for 2 variables scheme
	 * V2S3: Choice - Scale3 for 2 variables scheme
	 * V2S4: Choice - which of the two read method is used
	 * V2expr: TextField - write the expression to be found here as an alternative to using the top menu
	 * Transfer2: Button - transfers V2expr to the main menu
	 */
			
      P2row2 = new Panel();

      Label var2 = new Label("2 variables:");
      var2.setFont(F);
      P2row2.add(var2);
      
      V2S1 = new Choice();
      V2S1.setFont(F);
      // The background marks the menu as a body scale (bodyColor) or a slide scale (slideColor),
      // matching the Body and Slide checkbox rows and the scales colorAllScales() allows in it.
      V2S1.setBackground(bodyColor);
      V2S1.setForeground(Black);
      V2S1.add("Scale 1  ");
      for (i = 1;i<=N;i++)
         V2S1.add(scales[i][0]);
      V2S1.addItemListener(this);
      P2row2.add(V2S1);
		
      V2S2 = new Choice();
      V2S2.setFont(F);
      V2S2.setBackground(slideColor);
      V2S2.setForeground(Black);
      V2S2.add("Scale 2  ");
      for (i = 1;i<=N;i++)
         V2S2.add(scales[i][0]);
      V2S2.addItemListener(this);
      P2row2.add(V2S2);
		
      V2S3 = new Choice();
      V2S3.setFont(F);
      V2S3.setBackground(bodyColor);
      V2S3.setForeground(Black);
      V2S3.add("Scale 3  ");
      for (i = 1;i<=N;i++)
         V2S3.add(scales[i][0]);
      V2S3.addItemListener(this);
      P2row2.add(V2S3);
		
      V2S4 = new Choice();
      V2S4.setFont(F);
      V2S4.setBackground(backgroundColor);
      V2S4.setForeground(Black);
      // Position 0 or 1 of this menu is passed as the last argument of idx2(), picking the
      // multiply or the divide entry of the same three scales.
      V2S4.add("Multiply   ");
      V2S4.add("Divide   ");
      V2S4.addItemListener(this);
      P2row2.add(V2S4);
		
      V2expr = new TextField(30);
      V2expr.setText("x*y");
      V2expr.setFont(F);
      P2row2.add(V2expr);

      Transfer2 = new Button("Transfer");
      Transfer2.setBackground(Green);
      Transfer2.setForeground(White);
      Transfer2.setFont(F);
      Transfer2.addActionListener(this);
      P2row2.add(Transfer2);


	/**
	 * P2row3 is the third row on P2. It consists of
	 * --label: "3 variables:"
	 * V3S1: Choice - Scale1 for 3 variables scheme
	 * V3S2: Choice - Scale2 for 3 variables scheme
	 * V3S3: Choice - Scale3 for 3 variables scheme
	 * V3S4: Choice - Scale4 for 3 variables scheme
	 * V3expr: TextField - write the expression to be found here as an alternative to using the top menu
	 * Transfer3: Button - transfers V3expr to the main menu
	 */
			
      P2row3 = new Panel();

      Label var3 = new Label("3 variables:");
      var3.setFont(F);
      P2row3.add(var3);
      
      V3S1 = new Choice();
      V3S1.setFont(F);
      V3S1.setBackground(bodyColor);
      V3S1.setForeground(Black);
      V3S1.add("Scale 1  ");
      for (i = 1;i<=N;i++)
         V3S1.add(scales[i][0]);
      V3S1.addItemListener(this);
      P2row3.add(V3S1);
		
      V3S2 = new Choice();
      V3S2.setFont(F);
      V3S2.setBackground(slideColor);
      V3S2.setForeground(Black);
      V3S2.add("Scale 2  ");
      for (i = 1;i<=N;i++)
         V3S2.add(scales[i][0]);
      V3S2.addItemListener(this);
      P2row3.add(V3S2);
		
      V3S3 = new Choice();
      V3S3.setFont(F);
      V3S3.setBackground(slideColor);
      V3S3.setForeground(Black);
      V3S3.add("Scale 3  ");
      for (i = 1;i<=N;i++)
         V3S3.add(scales[i][0]);
      V3S3.addItemListener(this);
      P2row3.add(V3S3);
		
      V3S4 = new Choice();
      V3S4.setFont(F);
      V3S4.setBackground(bodyColor);
      V3S4.setForeground(Black);
      V3S4.add("Scale 4  ");
      for (i = 1;i<=N;i++)
         V3S4.add(scales[i][0]);
      V3S4.addItemListener(this);
      P2row3.add(V3S4);
		
      V3expr = new TextField(30);
      V3expr.setText("x*y*z");
      V3expr.setFont(F);
      P2row3.add(V3expr);

      Transfer3 = new Button("Transfer");
      Transfer3.setBackground(Green);
      Transfer3.setForeground(White);
      Transfer3.setFont(F);
      Transfer3.addActionListener(this);
      P2row3.add(Transfer3);
				
	/**
	 * P2row4 shows which sliderule the selected scales belong to
	 * --label: " Sliderule: "
	 * mySR: TextField - names the standard sliderule, or reports a custom selection of scales
	 */
      P2row4 = new Panel();

      Label SR = new Label(" Sliderule:");
      SR.setFont(F);
      P2row4.add(SR);

      // Shows the rule chosen in whichRule, or a custom note once a Body or Slide box is changed
      // by hand.
      mySR = new TextField(50);
      mySR.setFont(F);
      P2row4.setBackground(backgroundColor);
      P2row4.add(mySR);
			
	/*
	 * P3 is the panel that is supposed to hold the Label,body and slide indices for scales
	 */
			

			P3 = new Panel();
			P3.setBackground(backgroundColor);
			// Only rows 0..N-1 receive labels, each row holding one label in column 0.
			lscales = new Label[N+1][1];
			// With the row count fixed at 3, GridLayout derives the column count from the number
			// of components, so the three rows of a heading plus N cells line up the scale names
			// with their Body and Slide checkboxes.
			P3.setLayout(new GridLayout(3,14));
			Label scale = new Label("Scale:");
			scale.setFont(F);
			P3.add(scale);
			P3.setBackground(ScaleColor);
			lNames = new Label[N];
			for (i = 0;i<N;i++){
				lscales[i][0] = new Label(scales[i+1][0]);
				lscales[i][0].setFont(F);
				P3.add(lscales[i][0]);
			}
			Label bodyi = new Label("Body:");
			bodyi.setFont(F);
			bodyi.setBackground(bodyColor);
			P3.add(bodyi);
			Body = new Checkbox[N];
			for (i = 0;i<N;i++){
				// Checkbox i-1 stands for scale i; body(i) and slide(i) read it with that offset.
				// All start checked until setScales() applies the chosen rule.
				Body[i] = new Checkbox("",true);
				Body[i].setBackground(bodyColor);
				Body[i].setFont(G);
				P3.add(Body[i]);
				Body[i].addItemListener(this);
			}
			Label sliden = new Label("Slide:");
			sliden.setFont(F);
			sliden.setBackground(slideColor);
			P3.add(sliden);
			Slide = new Checkbox[N];
			for (i = 0;i<N;i++){
				Slide[i] = new Checkbox("",true);
				Slide[i].setBackground(slideColor);
				Slide[i].setFont(G);
				P3.add(Slide[i]);
				Slide[i].addItemListener(this);
			}
			
		P1 = new Panel();
		P1.setLayout(new GridLayout(3,1));
		P1.add(P1row1);
		P1.add(P1row2);
		P1.add(P1row3);
		
		P2 = new Panel();
		P2.setLayout(new GridLayout(4,1));
		P2.add(P2row1);
		P2.add(P2row2);
		P2.add(P2row3);
		P2.add(P2row4);
		
    /*
     * defines the overall layout of the Sliderule explorer as a window of the size given below
     */     

      setLayout(new GridLayout(3,1));
  		
      add(P1);
      add(P2);
      add(P3);

      setBackground(backgroundColor);
      setSize(1050,450);
		setTitle(version);
      if (showIt)
      	setVisible(true);
      // Applies the selected rule entry, All Scales at start, to the checkboxes; it needs Body,
      // Slide and mySR, so it runs after they exist.
      setScales(whichRule.getSelectedIndex());
      // Refills the scale menus according to AllScales; until here they hold the unfiltered list.
      colorAllScales();
  }


   /*
     * handles the buttons and the text fields
     */
    public void actionPerformed(ActionEvent e){
      Object source = e.getSource();
			// Button Quit
      if (source.equals(Quit)){   
			  if(logging!=null)    
           logging.close();
          System.exit(0);
      }else if (source.equals(Find)){ // Button Find
         // Find stops at the first match; pressing it again continues after that match, because
         // find() keeps mostRecent between calls until newExpression is set.
         once = true;
         find();
      }else if (source.equals(All)) { // Button All
         // All tests every remaining candidate and reports each match; the last match stays in
         // lastShort for Verbose and info.
         once = false;
         find();
      }else if (source.equals(Logs)){ //Button Logs
	      // Turning on goes through setUpLogs(), which may switch Logging back off and colour the
	      // button red when the run counter or the log file cannot be used, so green is set only
	      // if Logging survived.
	      Logging = !Logging;
        if (Logging){
          setUpLogs();
          if (Logging)
             Logs.setBackground(green);
        }else{
          Logs.setBackground(red);
          if(logging!=null)
             logging.close();
        }
		}else if (source.equals(tExpression) || source.equals(Refresh)){
		    // Marking the expression as new makes the next Find rebuild the candidate list and
		    // start from the first candidate.
		    expression = tExpression.getText().trim();
		    newExpression = true;
			analyzing();
		}else if (source.equals(tProcedure)) {  // TextField tProcedure
			expression = tProcedure.getText().trim();  // copy procedure into expression!
			tExpression.setText(expression);
			newExpression = true;
			analyzing();

      }else if (source.equals(Transfer1)){
         // Copies the row's expression, filled from its scale menus, into the main field and makes
         // it the current expression; the search itself still waits for Find or All.
         tExpression.setText(V1expr.getText());
		 expression = tExpression.getText().trim();
		 newExpression = true;
		 analyzing();
      }else if (source.equals(Transfer2)){
         tExpression.setText(V2expr.getText());
		 expression = tExpression.getText().trim();
		 newExpression = true;
		 analyzing();
      }else if (source.equals(Transfer3)){
         tExpression.setText(V3expr.getText());
		 expression = tExpression.getText().trim();
		 newExpression = true;
			analyzing();

      }else if (source.equals(List1V)) {  // List1V button pressed
          list1V();
      }else if (source.equals(List2V)) {  // List2V button pressed
          list2V();
      }else if (source.equals(List3V)) {  // List3V button pressed
          list3V();
      }else if (source.equals(Help)) {  // Button Help
          help();
      }else if (source.equals(Syntax)) {  // Button Syntax
          syntax();
      }else if (source.equals(Verbose)) {  // Button Verbose
          verbose();
      }else if (source.equals(info)) {  // Button info
          Info();
      }else if (source.equals(Body)|| source.equals(Slide) ) {  // Body ItemCheckBox changed
          mySR.setText("My SLiderule");
      }else if (source.equals(allScales) ) {  // AllScales button changed
         // Flips between listing all scales and only the checked ones, then rebuilds the menus and
         // the button's colour and label.
         AllScales = ! AllScales;     
         colorAllScales();
      }

    } // actionPerformed
/*
     * handles the scale menus, the sliderule menu and the Body and Slide checkboxes.
     * the scales picked in the menus select the corresponding expression
*/
    public void itemStateChanged(ItemEvent e){
      int S1,S2,S3,S4;
      Object source = e.getSource();
      if (source.equals(V1S1) || source.equals(V1S2) ){
          S1 = scaleOf(V1S1);
          S2 = scaleOf(V1S2);
			 // The "Scale n" placeholder gives 0, so a table expression is shown only once a
			 // real scale is chosen in every required menu.
			 if (S1 > 0 && S2 > 0){
				V1expr.setText(expressions1[idx1(S1,S2)][0]);
			 }
      }else if (source.equals(V2S1) || source.equals(V2S2) || source.equals(V2S3) || source.equals(V2S4) ){
          S1 = scaleOf(V2S1);
          S2 = scaleOf(V2S2);
          S3 = scaleOf(V2S3);
          // Selected position 0 or 1, used directly as the multiply/divide argument of idx2().
          S4 = V2S4.getSelectedIndex();
			 if (S1 > 0 && S2 > 0 && S3 > 0 ){
				V2expr.setText(expressions2[idx2(S1,S2,S3,S4)][0]);
			 }
      }else if (source.equals(V3S1) || source.equals(V3S2) || source.equals(V3S3) || source.equals(V3S4) ){
          S1 = scaleOf(V3S1);
          S2 = scaleOf(V3S2);
          S3 = scaleOf(V3S3);
          // Example with N = 14: scales 1, 1, 1, 2 give idx3 = 0 + 0 + 0 + 2 = 2, the second
          // table-3 entry.
          S4 = scaleOf(V3S4);
			 if (S1 > 0 && S2 > 0 && S3 > 0 && S4>0 ){
				V3expr.setText(expressions3[idx3(S1,S2,S3,S4)][0]);
			 }
     }else if (source.equals(whichRule)) {          
           // Switches the checkboxes to the chosen rule; setScales() also marks the search as new.
           setScales(whichRule.getSelectedIndex());            
	  }else{
	   		// A Body or Slide checkbox changed. The label then reports a custom rule, the next search
	   		// starts over, and the filtered menus are rebuilt when they are in use.
	   		for (int i = 0;i<N;i++){
	   			if (source.equals(Body[i]) ||  source.equals(Slide[i])){
	   			 	 mySR.setText("my Sliderule:");
	   			 	 newExpression = true;
	   			 	 if (!AllScales)
	   			 	 	colorAllScales();
	   			}
			}
	  }
    } //itemStateChanged

    /**
     * Every message goes to standard output, and to the log only while Logging is on and a writer
     * exists.
     */
    public void write(String s){
      System.out.println(s);
       if (Logging && logging!=null)
           logging.println(s);
    }
    
    public void debug(String s){
    	write(" debug rule: "+s);
    }

   // sets up Logging to files

   void setUpLogs(){
       // An earlier writer is closed first, so turning logging on again does not leave the
       // previous file open.
       if(logging!=null)
           logging.close();
       if (Logging){
         // The file runNumber must already hold an integer; it is read, incremented and written
         // back, so a stored 7 becomes 8 and this run logs to SRE.8.log.
         int run = 0;
         try {
           BufferedReader runNumber = new BufferedReader(new InputStreamReader(new FileInputStream("runNumber")));
           run = Integer.parseInt(runNumber.readLine()) ;
           runNumber.close();
           run++;
           PrintWriter runPrint = new PrintWriter(new FileOutputStream("runNumber"));
           runPrint.println(run);
           runPrint.close();
           LogFile = "SRE."+run+".log";
         }catch(Exception e){
             // A missing or unreadable counter turns logging off, and the log name stays as it
             // was.
             write(e.toString());
             Logging = false;
           }
         try{
             logging = new PrintWriter(new FileOutputStream(LogFile));
         }catch(Exception e){
             write(e.toString());
             Logging = false;
         }
         if (!Logging){
             write("cannot log");
             // Logs is null when this runs before the button exists, hence the check.
             if (Logs != null)
                Logs.setBackground(red);
         }else{
             write("logging" + " on "+LogFile);
         }
      }
   }

   /**
    * Reads scales.data, then the three table files in turn. Each line is split at commas with the
    * rest trimmed, so a field may be followed by spaces but cannot contain a comma itself. Entry
    * numbers start at 1, so row 0 of each array stays empty. Any exception, such as a missing
    * file, a short file or a bad number, ends the program after printing the stack trace.
    */
   void loadData(){
   	if (loadTheData){
      try{
     	   BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("scales.data"))));
     	   String comma = ",";
     	   int i;
     	   // First line N, then N lines of the form index, name, second text, third text.
     	   N = Integer.parseInt(br.readLine());
     	   scales = new String[N+1][3];
     	   for (i = 1;i<=N;i++){
            String s = br.readLine();
     	   	// Each step takes the text up to the next comma and trims the remainder; the last
     	   	// field is whatever follows the final comma.
     	   	int k = s.indexOf(comma);
     	   	int a = Integer.parseInt(s.substring(0,k));
     	   	if (a!=i)
     	   		new Exception(" scales.data corrupt "+a+" does not equal "+i);
     	   	String s1 = s.substring(k+1).trim();
     	   	int l = s1.indexOf(comma);
     	   	scales[a][0] = s1.substring(0,l);
     	   	String s2 = s1.substring(l+1).trim();
     	   	int m = s2.indexOf(comma);
     	   	scales[a][1] = s2.substring(0,m);
     	   	String s3 = s2.substring(m+1).trim();
     	   	scales[a][2] = s3;
     	   }
         br.close();
         br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("table1.data"))));
     	   // One entry per ordered pair of scales plus the unused row 0; with N = 14 that is 196
     	   // lines. Fields: index, two scale numbers, shown expression, postfix, test x, result.
     	   int lengthTable1 = N*N+1;
         tests1 = new double[lengthTable1][2];
     	   scales1 = new int[lengthTable1][2];
         expressions1 = new String[lengthTable1][2];
         for (i = 1;i<lengthTable1;i++){
           String s = br.readLine();
           int k = s.indexOf(comma);
           int a = Integer.parseInt(s.substring(0,k));
     	   	 if (a!=i)
     	   		new Exception(" table1.data corrupt "+a+" does not equal "+i);
     	   	 String s1 = s.substring(k+1).trim();
     	   	 int l = s1.indexOf(comma);
           scales1[i][0] = Integer.parseInt(s1.substring(0,l));
     	   	 String s2 = s1.substring(l+1).trim();
     	   	 int m = s2.indexOf(comma);
     	   	 scales1[i][1] = Integer.parseInt(s2.substring(0,m));
     	   	 String s3 = s2.substring(m+1).trim();
     	   	 int o = s3.indexOf(comma);
     	   	 expressions1[i][0] = s3.substring(0,o);
     	   	 String s4 = s3.substring(o+1).trim();
     	   	 int p = s4.indexOf(comma);
     	   	 expressions1[i][1] = s4.substring(0,p);
     	   	 String s5 = s4.substring(p+1).trim();
     	   	 int q = s5.indexOf(comma);
     	   	 tests1[i][0]=Double.parseDouble(s5.substring(0,q));
     	   	 String s6 = s5.substring(q+1).trim();
     	   	 tests1[i][1]=Double.parseDouble(s6);
         }

         br.close();
         br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("table2.data"))));
     	   // Two entries per ordered triple of scales; with N = 14 that is 5488 lines. Fields:
     	   // index, four integers, shown expression, postfix, x, y, result.
     	   int lengthTable2 = 2*N*N*N+1;
         tests2 = new double[lengthTable2][3];
     	   scales2 = new int[lengthTable2][4];
         expressions2 = new String[lengthTable2][2];
         for (i = 1;i<lengthTable2;i++){
           String s = br.readLine();
           int k = s.indexOf(comma);
           int a = Integer.parseInt(s.substring(0,k));
     	   	 if (a!=i)
     	   		new Exception(" table2.data corrupt "+a+" does not equal "+i);
     	   	 String s1 = s.substring(k+1).trim();
     	   	 int l = s1.indexOf(comma);
           scales2[i][0] = Integer.parseInt(s1.substring(0,l));
     	   	 String s2 = s1.substring(l+1).trim();
     	   	 int m = s2.indexOf(comma);
     	   	 scales2[i][1] = Integer.parseInt(s2.substring(0,m));
     	   	 String s3 = s2.substring(m+1).trim();
     	   	 int o = s3.indexOf(comma);
     	   	 scales2[i][2] = Integer.parseInt(s3.substring(0,o));
     	   	 String s4 = s3.substring(o+1).trim();
     	   	 int p = s4.indexOf(comma);
     	   	 scales2[i][3] = Integer.parseInt(s4.substring(0,p));
     	   	 String s5 = s4.substring(p+1).trim();
     	   	 int q = s5.indexOf(comma);
     	   	 expressions2[i][0] = s5.substring(0,q);
     	   	 String s6 = s5.substring(q+1).trim();
     	   	 int r = s6.indexOf(comma);
     	   	 expressions2[i][1] = s6.substring(0,r);
     	   	 String s7 = s6.substring(r+1).trim();
     	   	 int u = s7.indexOf(comma);
     	   	 tests2[i][0]=Double.parseDouble(s7.substring(0,u));
     	   	 String s8 = s7.substring(u+1).trim();
     	   	 int v = s8.indexOf(comma);
     	   	 tests2[i][1]=Double.parseDouble(s8.substring(0,v));
     	   	 String s9 = s8.substring(v+1).trim();
     	   	 tests2[i][2]=Double.parseDouble(s9);
         }
         br.close();
         br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("table3.data"))));
     	   // One entry per ordered quadruple of scales; with N = 14 that is 38416 lines. Fields:
     	   // index, four scale numbers, shown expression, postfix, x, y, z, result.
     	   int lengthTable3 = N*N*N*N+1;
         tests3 = new double[lengthTable3][4];
     	   scales3 = new int[lengthTable3][4];
         expressions3 = new String[lengthTable3][2];
         for (i = 1;i<lengthTable3;i++){
           String s = br.readLine();
           int k = s.indexOf(comma);
           int a = Integer.parseInt(s.substring(0,k));
     	   	 if (a!=i)
     	   		new Exception(" table3.data corrupt "+a+" does not equal "+i);
     	   	 String s1 = s.substring(k+1).trim();
     	   	 int l = s1.indexOf(comma);
           scales3[i][0] = Integer.parseInt(s1.substring(0,l));
     	   	 String s2 = s1.substring(l+1).trim();
     	   	 int m = s2.indexOf(comma);
     	   	 scales3[i][1] = Integer.parseInt(s2.substring(0,m));
     	   	 String s3 = s2.substring(m+1).trim();
     	   	 int o = s3.indexOf(comma);
     	   	 scales3[i][2] = Integer.parseInt(s3.substring(0,o));
     	   	 String s4 = s3.substring(o+1).trim();
     	   	 int p = s4.indexOf(comma);
     	   	 scales3[i][3] = Integer.parseInt(s4.substring(0,p));
     	   	 String s5 = s4.substring(p+1).trim();
     	   	 int q = s5.indexOf(comma);
     	   	 expressions3[i][0] = s5.substring(0,q);
     	   	 String s6 = s5.substring(q+1).trim();
     	   	 int r = s6.indexOf(comma);
     	   	 expressions3[i][1] = s6.substring(0,r);
     	   	 String s7 = s6.substring(r+1).trim();
     	   	 int u = s7.indexOf(comma);
     	   	 tests3[i][0]=Double.parseDouble(s7.substring(0,u));
     	   	 String s8 = s7.substring(u+1).trim();
     	   	 int v = s8.indexOf(comma);
     	   	 tests3[i][1]=Double.parseDouble(s8.substring(0,v));
     	   	 String s9 = s8.substring(v+1).trim();
     	   	 int w = s9.indexOf(comma);
     	   	 tests3[i][2]=Double.parseDouble(s9.substring(0,w));
     	   	 String s10 = s9.substring(w+1).trim();
     	   	 tests3[i][3]=Double.parseDouble(s10);
         }
         br.close();
         write(" read data ");
      }
      catch(Exception e){
         write("could not load data");
         e.printStackTrace();
         System.exit(0);
      }
      }
   }


   /**
    * Any failure (unbalanced parentheses, an unknown character, or postfix that checkSyntax()
    * rejects) writes a message and throws BE.
    */
   String condense(String s) throws BadExpression{
   // replaces function names and constants by single characters
   // and converts the infix expression to postfix
      int i;
      String s1,s2,s3,s4;
      // The untouched placeholder counts as initialExpression, and the field is updated to show
      // it.
      if (s.equals(initialString)){
        expression = initialExpression;
        tExpression.setText(expression);
        s = expression;
      }
      // Whitespace is removed first, so every later pattern and every one-character token check
      // sees the expression without blanks or tabs.
      s1 = s.replace(" ","").replace("\t","");
      // The order of replacements matters: longer names are rewritten before the shorter names
      // they contain, asinh to F and sinh to f before sin to s, arcsin before asin, so sinh(x)
      // becomes f(x) rather than s followed by a stray h. Each name becomes one letter, which is
      // what the parser and the evaluators work on.
      s1 = s1.replace("sqrt","Q").replace("Sqrt","Q").replace("SQRT","Q");
      s1 = s1.replace("**","^");
      s1 = s1.replace("pi","p");
      s1 = s1.replace("{","(").replace("[","(");
      s1 = s1.replace("}",")").replace("]",")");
      // Exact square and cube roots become the postfix tokens # and &; since ** has already become
      // ^, x**(1/2) also turns into x#.
      s1 = s1.replace("^(1/2)","#").replace("^(1/3)","&");
      s1 = s1.replace("exp","e");
      s1 = s1.replace("asinh","F").replace("acosh","G").replace("atanh","H");
      s1 = s1.replace("sinh","f").replace("cosh","g").replace("tanh","h");
      s1 = s1.replace("EXP","E").replace("Exp","E");
      s1 = s1.replace("log","l").replace("ln","l");
      s1 = s1.replace("LOG","L").replace("Log","L");
      s1 = s1.replace("arcsin","S").replace("asin","S");
      s1 = s1.replace("sin","s");
      s1 = s1.replace("cos","c");
      s1 = s1.replace("arctan","T").replace("atan","T");
      s1 = s1.replace("tan","t");
   // check that parentheses match
      int stackDepth = 0;
      int length = s1.length();
      // Counts open parentheses; the count must never drop below 0 and must end at 0, so (x)) goes
      // 1, 0, -1 and is rejected at the second closing parenthesis.
      for (i=0;i<length;i++){
         if (s1.substring(i,i+1).equals("("))
            stackDepth++;
         if (s1.substring(i,i+1).equals(")")){
            stackDepth--;
            if (stackDepth<0){ // more )'s than ('s
               write(" bad parentheses in expression "+s1);
               throw BE;
            }
         }
      }
      if (stackDepth != 0){
         write(" parentheses do not match, difference = "+stackDepth+" in expression "+expression);
         throw BE;
      }
      // Unary minus becomes subtraction from 0 at the start and after an opening parenthesis: -x*y
      // becomes 0-x*y and (-x) becomes (0-x). A minus after an operator, as in x*-y, is left alone
      // and later rejected by checkSyntax().
      if (s1.startsWith("-"))
         s1 = "0"+s1;
      s2 = s1.replace("(-","(0-"); // and now we don't have unary minuses
   // check that all symbols are valid
      s3 = s2.replace("+","").replace("-","").replace("*","").replace("/",""); // arithmetic operations
      s3 = s3.replace("^","");   // exponentiation
      s3 = s3.replace("t","").replace("T","") // functions
                   .replace("c","").replace("s","")
                   .replace("S","").replace("c","")
                   .replace("f","").replace("g","").replace("h","")
                   .replace("F","").replace("G","").replace("H","")
                   .replace("E","").replace("e","")
                   .replace("l","").replace("L","")
                   .replace("#","").replace("&","");
      s3 = s3.replace("(","").replace(")",""); // parentheses
      s3 = s3.replace("0","").replace("1","").replace("2","")  // numbers
                   .replace("3","").replace("4","").replace("5","")
                   .replace("6","").replace("7","").replace("8","")
                   .replace("9","");
      s3 = s3.replace("x","").replace("y","").replace("z","");    // variables
      s3 = s3.replace("p","");  		      // pi
    	s3 = s3.replace("Q","");  		      //sqrt function
   		
   	if (! s3.equals(""))
	   {
         write("expression "+expression+" has unrecognized tokens: "+s3);
         throw BE;
      }
   

      // Shunting-yard pass over one-character tokens: operands go straight to the output,
      // operators wait on the stack by rank (1 function, 2 power, 3 multiply/divide, 4
      // add/subtract, lower binding tighter).
      Stack<String> stack = new Stack<String>();
      String output = new String();

      s3 = s2;  // easier to remember that the source is s3
      length = s3.length();
	   for (i =0;i<length;i++){ // for each of the characters in the expression
         s4 = s3.substring(i,i+1);
         // 1. When we hit "(", we push it onto the stack
         if (s4.equals("(")){
             stack.push(s4);     // push it
         // Scan the input infix notation for any numbers or variables and write them to the output.
         }else if(num(s4)){
             output = output+s4;
         // Scan the input infix notation for any functions
         // while there are functions next to the stacks top element,
         // copy the functions to the output
         }else if(rank(s4)==1){ // we got a function
             if (!stack.empty()){
                    s1 = stack.peek();
                    // Functions already waiting on top are emitted before the new one is pushed.
                    while (op1(s1)){
                       output = output + stack.pop();
                       if (stack.empty())
                          s1 = "";
                       else
                          s1 = stack.peek();
                    }
             }
             stack.push(s4);  // push it onto the operator stack
         // Scan the input infix notation for any powers
         // and push them onto the stack
         // no need to check the elements already on the stack
         }else if (rank(s4) == 2){
             // Powers are pushed without popping earlier powers, which makes ^ right-associative:
             // x^y^z gives xyz^^, that is x^(y^z).
             stack.push(s4);      // push it on the stack
         // Scan the input infix notation for any multiplications and divisions (priority level 3)
         // and push them onto the stack but make sure to first pop and print any power functions.
         }else if (rank(s4) == 3){
             if (!stack.empty()){
                    s1 = stack.peek();
                    // Pops everything of rank 3 or lower, so an earlier * or / leaves first and
                    // x/y*z gives xy/z*, that is (x/y)*z. An opening parenthesis has rank 5 and
                    // stops the loop, as does the empty string used when the stack runs out.
                    while (rank(s1) <= 3){
                       output = output + stack.pop();
                       if (stack.empty())
                          s1 = "";
                       else
                          s1 = stack.peek();
                    }
             }
             stack.push(s4);
         // Scan the input infix notation for any additions and subtractions (priority level 4)
         // and push them onto the stack but print out the stack's top element if it's a operator of
         // the same priority level as addition and subtraction or higher.
         }else if (rank(s4) == 4) {
             if (!stack.empty()){
                    s1 = stack.peek();
                    // The same for + and - with rank 4: x*y+z gives xy*z+.
                    while (rank(s1) <= 4){
                      output = output + stack.pop();
                      if (stack.empty())
                          s1 = "";
                      else
                         s1 = stack.peek();
                    }
             }
             stack.push(s4);
         // On ")", pop the operators down to the matching "(" into the output,
         // followed by a function that applies to the parentheses
         }else if(s4.equals(")")){
             // The balance check above guarantees an opening parenthesis on the stack, and the
             // operator loops never pop it. Once it is removed, a function waiting just below
             // applies to the group: sin(x)*y, condensed to s(x)*y, gives xsy*.
             while (! stack.peek().equals("(")){
                 output = output + stack.pop();
             }
             stack.pop();
             if (!stack.empty() && rank(stack.peek())==1) 
                output = output + stack.pop();
         }else {
             write(" unexpected character "+s4+" in position "+i+" of "+s3);
             throw BE;
         }
      }

		// Remaining operators follow in pop order; no parenthesis can remain, since each one is
		// removed by its closing partner.
		while (!stack.empty()){
           output = output + stack.pop();
      }
		checkSyntax(output);
		return output;
	} // condense

   /**
    * Evaluates a postfix string, one character per token, on a stack of doubles at the given x.
    * Angles are in degrees: sin, cos and tan convert their argument and the inverses return
    * degrees, so sin(30) gives 0.5. An exception such as popping an empty stack writes a message
    * and returns 0; an unknown token is reported and skipped; extra values left on the stack are
    * reported while the top one is returned.
    */
   double eval1(double x, String s){
      // evaluate a string in one variable
      double y = 0;  // initialize y to avoid perverse warnings.
      Stack<Double> stack = new Stack<Double>();
      int length = s.length();
      double a,b;
      String s1 = null;
      try{
         for (int i =0;i<length;i++){
            s1 = s.substring(i,i+1);
            if      (s1.equals("x"))     stack.push(x);
            else if (s1.equals("p"))     stack.push(p);
            else if (s1.equals("0"))     stack.push(0.0);
            else if (s1.equals("1"))     stack.push(1.0);
            else if (s1.equals("2"))     stack.push(2.0);
            else if (s1.equals("3"))     stack.push(3.0);
            else if (s1.equals("4"))     stack.push(4.0);
            else if (s1.equals("5"))     stack.push(5.0);
            else if (s1.equals("6"))     stack.push(6.0);
            else if (s1.equals("7"))     stack.push(7.0);
            else if (s1.equals("8"))     stack.push(8.0);
            else if (s1.equals("9"))     stack.push(9.0);
            else if (s1.equals("+")){
               // Addition and multiplication ignore operand order; -, ^ and / pop the right
               // operand b first, so x2- is x minus 2.
               stack.push(stack.pop() + stack.pop());
            }else if (s1.equals("-")){
               b = stack.pop();
               a = stack.pop();
               stack.push(a-b);
            }else if (s1.equals("*")){
               stack.push(stack.pop() * stack.pop());
            }else if (s1.equals("^")){
               b = stack.pop();
               a = stack.pop();
               stack.push(pow(a,b));
            }else if (s1.equals("/")){
               b = stack.pop();
               a = stack.pop();
               stack.push(a/b);
            // cheating here
            }else if (s1.equals("#")){
               stack.push(sqrt(stack.pop()));
            }else if (s1.equals("&")){
               stack.push(pow(stack.pop(),1./3));
            }else if (s1.equals("Q")){
               stack.push(sqrt(stack.pop()));
            }else if (s1.equals("e")){
               stack.push(exp(stack.pop()));
            }else if (s1.equals("E")){
               // E is the base-10 power, EXP(2) = 100, while e is the natural exponential.
               stack.push(EXP(stack.pop()));
            }else if (s1.equals("s")){
               stack.push(sin(stack.pop()));
            }else if (s1.equals("S")){
               stack.push(asin(stack.pop()));
            }else if (s1.equals("c")){
               stack.push(cos(stack.pop()));
            }else if (s1.equals("C")){
               stack.push(acos(stack.pop()));
            }else if (s1.equals("t")){
               stack.push(tan(stack.pop()));
            }else if (s1.equals("T")){
               stack.push(atan(stack.pop()));
            }else if (s1.equals("l")){
               stack.push(log(stack.pop()));
            }else if (s1.equals("L")){
               stack.push(log10(stack.pop()));
            }else if (s1.equals("f")){
               // Hyperbolic functions are built from exp (f sinh, g cosh, h tanh) and their
               // inverses F, G, H from logarithms, e.g. F(0) = log(0 + 1) = 0; none of them uses
               // degrees.
               y = stack.pop();
               stack.push((exp(y)-exp(-y))/2.);
            }else if (s1.equals("g")){
               y = stack.pop();
               stack.push((exp(y)+exp(-y))/2.);
            }else if (s1.equals("h")){
               y = stack.pop();
               stack.push((exp(y)-exp(-y))/(exp(y)+exp(-y)));
            }else if (s1.equals("F")){
               y = stack.pop();
               stack.push(log(y+sqrt(y*y+1)));
            }else if (s1.equals("G")){
               y = stack.pop();
               stack.push(log(y+sqrt(y*y-1)));
            }else if (s1.equals("H")){
               y = stack.pop();
               stack.push(log((1+y)/(1-y))/2);
            }else {
               write(" unrecognized token "+s1+" in expression "+s+" at location "+i);
            }
         }
          // The value left on the stack is the result.
          y = stack.pop();
          if (! stack.empty())
    	       write(" stack not empty for expression "+s);
      }catch(Exception e){
          write("error "+ e.toString());
          write(" evaluating "+s+" at "+x);
          return 0;
      }
      return y;
   } // eval1

   /**
    * Same tokens and rules as eval1, with y as a second variable.
    */
   double eval2(double x, double y, String s){
      // evaluate a string in two variables
      double z = 0;  // initialize z to avoid perverse warnings.
      Stack<Double> stack = new Stack<Double>();
      int length = s.length();
      double a,b;
      String s1;
      try{
         for (int i =0;i<length;i++){
            s1 = s.substring(i,i+1);
            if      (s1.equals("x"))     stack.push(x);
            else if (s1.equals("y"))     stack.push(y);
            else if (s1.equals("p"))     stack.push(p);
            else if (s1.equals("0"))     stack.push(0.0);
            else if (s1.equals("1"))     stack.push(1.0);
            else if (s1.equals("2"))     stack.push(2.0);
            else if (s1.equals("3"))     stack.push(3.0);
            else if (s1.equals("4"))     stack.push(4.0);
            else if (s1.equals("5"))     stack.push(5.0);
            else if (s1.equals("6"))     stack.push(6.0);
            else if (s1.equals("7"))     stack.push(7.0);
            else if (s1.equals("8"))     stack.push(8.0);
            else if (s1.equals("9"))     stack.push(9.0);
            else if (s1.equals("+")){
               stack.push(stack.pop() + stack.pop());
            }else if (s1.equals("-")){
               b = stack.pop();
               a = stack.pop();
               stack.push(a-b);
            }else if (s1.equals("*")){
               stack.push(stack.pop() * stack.pop());
            }else if (s1.equals("^")){
               b = stack.pop();
               a = stack.pop();
               stack.push(pow(a,b));
            }else if (s1.equals("/")){
               b = stack.pop();
               a = stack.pop();
               stack.push(a/b);
            // cheating here
            }else if (s1.equals("#")){
               stack.push(sqrt(stack.pop()));
            }else if (s1.equals("&")){
               stack.push(pow(stack.pop(),1./3));
            }else if (s1.equals("Q")){
               stack.push(sqrt(stack.pop()));
            }else if (s1.equals("e")){
               stack.push(exp(stack.pop()));
            }else if (s1.equals("E")){
               stack.push(EXP(stack.pop()));
            }else if (s1.equals("s")){
               stack.push(sin(stack.pop()));
            }else if (s1.equals("S")){
               stack.push(asin(stack.pop()));
            }else if (s1.equals("c")){
               stack.push(cos(stack.pop()));
            }else if (s1.equals("C")){
               stack.push(acos(stack.pop()));
            }else if (s1.equals("t")){
               stack.push(tan(stack.pop()));
            }else if (s1.equals("T")){
               stack.push(atan(stack.pop()));
            }else if (s1.equals("l")){
               stack.push(log(stack.pop()));
            }else if (s1.equals("L")){
               stack.push(log10(stack.pop()));
            }else if (s1.equals("f")){
               z = stack.pop();
               stack.push((exp(z)-exp(-z))/2.);
            }else if (s1.equals("g")){
               z = stack.pop();
               stack.push((exp(z)+exp(-z))/2.);
            }else if (s1.equals("h")){
               z = stack.pop();
               stack.push((exp(z)-exp(-z))/(exp(z)+exp(-z)));
            }else if (s1.equals("F")){
               z = stack.pop();
               stack.push(log(z+sqrt(z*z+1)));
            }else if (s1.equals("G")){
               z = stack.pop();
               stack.push(log(z+sqrt(z*z-1)));
            }else if (s1.equals("H")){
               z = stack.pop();
               stack.push(log((1+z)/(1-z))/2);
            }else {
               write(" unrecognized token "+s1+" in expression "+s+" at location "+i);
            }
         }
          z = stack.pop();
          if (! stack.empty())
    	       write(" stack not empty for expression "+s);
      }catch(Exception e){
          write(e.toString());
          return 0;
      }
      return z;
   } // eval2

   /**
    * Same tokens as eval2 plus z, but stricter: an unknown token or extra values left on the stack
    * throw, so the caller gets 0 along with a stack trace.
    */
   double eval3(double x, double y, double z, String s) {
      // evaluate a string in three variables
      double w = 0;  // initialize to avoid perverse warnings.
      Stack<Double> stack = new Stack<Double>();
      int length = s.length();
      double a,b;
      String s1;
      try{
         for (int i =0;i<length;i++){
            s1 = s.substring(i,i+1);
            if      (s1.equals("x"))     stack.push(x);
            else if (s1.equals("y"))     stack.push(y);
            else if (s1.equals("z"))     stack.push(z);
            else if (s1.equals("p"))     stack.push(p);
            else if (s1.equals("0"))     stack.push(0.0);
            else if (s1.equals("1"))     stack.push(1.0);
            else if (s1.equals("2"))     stack.push(2.0);
            else if (s1.equals("3"))     stack.push(3.0);
            else if (s1.equals("4"))     stack.push(4.0);
            else if (s1.equals("5"))     stack.push(5.0);
            else if (s1.equals("6"))     stack.push(6.0);
            else if (s1.equals("7"))     stack.push(7.0);
            else if (s1.equals("8"))     stack.push(8.0);
            else if (s1.equals("9"))     stack.push(9.0);
            else if (s1.equals("+")){
               stack.push(stack.pop() + stack.pop());
            }else if (s1.equals("-")){
               b = stack.pop();
               a = stack.pop();
               stack.push(a-b);
            }else if (s1.equals("*")){
               stack.push(stack.pop() * stack.pop());
            }else if (s1.equals("^")){
               b = stack.pop();
               a = stack.pop();
               stack.push(pow(a,b));
            }else if (s1.equals("/")){
               b = stack.pop();
               a = stack.pop();
               stack.push(a/b);
            // cheating here
            }else if (s1.equals("#")){
               stack.push(sqrt(stack.pop()));
            }else if (s1.equals("&")){
               stack.push(pow(stack.pop(),1./3));
            }else if (s1.equals("Q")){
               stack.push(sqrt(stack.pop()));
            }else if (s1.equals("e")){
               stack.push(exp(stack.pop()));
            }else if (s1.equals("E")){
               stack.push(EXP(stack.pop()));
            }else if (s1.equals("s")){
               stack.push(sin(stack.pop()));
            }else if (s1.equals("S")){
               stack.push(asin(stack.pop()));
            }else if (s1.equals("c")){
               stack.push(cos(stack.pop()));
            }else if (s1.equals("C")){
               stack.push(acos(stack.pop()));
            }else if (s1.equals("t")){
               stack.push(tan(stack.pop()));
            }else if (s1.equals("T")){
               stack.push(atan(stack.pop()));
            }else if (s1.equals("l")){
               stack.push(log(stack.pop()));
            }else if (s1.equals("L")){
               stack.push(log10(stack.pop()));
            }else if (s1.equals("f")){
               w = stack.pop();
               stack.push((exp(w)-exp(-w))/2.);
            }else if (s1.equals("g")){
               w = stack.pop();
               stack.push((exp(w)+exp(-w))/2.);
            }else if (s1.equals("h")){
               w = stack.pop();
               stack.push((exp(w)-exp(-w))/(exp(w)+exp(-w)));
            }else if (s1.equals("F")){
               w = stack.pop();
               stack.push(log(w+sqrt(w*w+1)));
            }else if (s1.equals("G")){
               w = stack.pop();
               stack.push(log(w+sqrt(w*w-1)));
            }else if (s1.equals("H")){
               w = stack.pop();
               stack.push(log((1+w)/(1-w))/2);
            }else {
               throw new Exception(" unrecognized token "+s1+" in expression "+s+" at location "+i);
            }
         }
          w = stack.pop();
          if (! stack.empty())
    	       throw new Exception(" stack not empty for expression "+s);
      }catch(Exception e){
          write(e.toString());
          e.printStackTrace();
          return 0;
      }
      return w;
   } // eval3

    /**
     * These wrappers follow Math, so a negative base under the 1/3 exponent of & gives NaN, which
     * nan() then catches in the match tests.
     */
    double pow(double a,double b){
      return Math.pow(a,b);
    }
    double sqrt(double a){
      return Math.sqrt(a);
    }
    double exp(double a){
      return Math.exp(a);
    }
    /**
     * Base-10 power used by token E.
     */
    double EXP(double a){
      return Math.pow(10,a);
    }

   /**
    * Degree-based trigonometry: the argument becomes radians through p/180, so cos(60) is 0.5
    * within rounding; the inverses below convert back to degrees.
    */
   double cos(double a){return Math.cos(p*a/180.0);}
   double tan(double a){return Math.tan(p*a/180.0);}
   double sin(double a){return Math.sin(p*a/180.0);}
   double log(double a){return Math.log(a);}
   double log10(double a){return Math.log10(a);}
   double acos(double a){
   	return 180.0*Math.acos(a)/p;
   }
   double atan(double a){
   	return 180.0*Math.atan(a)/p;
   }
   double asin(double a){
   	return 180.0*Math.asin(a)/p;
   }
   
   // functions
   Boolean op1(String s){
   	  // The letters condense() writes for named functions.
   	  return s.equals("Q")||s.equals("e")||s.equals("E")||s.equals("s")||s.equals("c")
   	  				||s.equals("S")||s.equals("t")||s.equals("T")||s.equals("l")||s.equals("L")
   	  				||s.equals("f")||s.equals("g")||s.equals("h")
   	  				||s.equals("F")||s.equals("G")||s.equals("H");
   }
   // powers
   Boolean op2(String s){
    	// Power tokens; # and & also count as operands in num(), which condense() checks first.
    	return s.equals("^")||s.equals("&")||s.equals("#");
   }
   // multiplication and division
   Boolean op3(String s){
   	return s.equals("*")||s.equals("/");
   }
   // addition and subtraction
   Boolean op4(String s){
   	return s.equals("+")||s.equals("-");
   }
   /**
    * Ranks drive both the pops in condense() and the operand count in checkSyntax(); anything not
    * listed, including parentheses, variables, digits and the empty-stack marker "", gets 5.
    */
   int rank(String s){
   	if (op3(s))
   		return 3;
   	else if (op1(s))
   		return 1;
   	else if (op2(s))
   		return 2;
   	else if (op4(s))
   		return 4;
   	else
   		return 5;  // operands and parentheses
   }
   Boolean num(String s){
   	// Single characters only, so 12 reads as two operands, 1 and 2.
   	return s.equals("x")||s.equals("y")||s.equals("z")
   		||s.equals("p")
         ||s.equals("#")||s.equals("&") // used in expressions
         ||s.equals("0")||s.equals("1")||s.equals("2")||s.equals("3")
         ||s.equals("4")||s.equals("5")||s.equals("6")||s.equals("7")
         ||s.equals("8")||s.equals("9");
   }

	
	/**
	 * Follows the evaluator's stack depth over a postfix string: operands add one, +, -, *, / and
	 * ^ remove one, a function needs at least one operand, and # and & leave the depth unchanged.
	 * Exactly one value must remain. xy*z+ goes 1, 2, 1, 2, 1 and passes; x*12 condenses to x12*,
	 * ends at depth 2 and is rejected.
	 */
	void checkSyntax(String s1) throws BadExpression{
		int i,j;
      int depth = 0;   // number of operands available
      int length = s1.length();
      if (length == 0){
	      write("cannot evaluate empty string");
	      throw BE;
	   }
      for (i =0;i<length;i++){
      	  String s2 = s1.substring(i,i+1);
      	  j = rank(s2);
      	  if (j == 5)
      	  		depth++;	// it's a variable or a number
      	  else if (j == 3 || j == 4 || s2.equals("^")){
	      		depth--;
	      		if (depth < 0){
      				write("empty stack in expression "+s1+" after "+i+" steps");
      				throw BE;
      			}
      	  }else if (depth == 0){
      			if (j == 1){// is a function, requires an argument
		        		write("empty stack in expression "+s1+" after "+i+" steps");
      				throw BE;
      			}
      	  }
      }
		if (depth != 1) {
			write(" final stack has size "+depth+" for expression "+s1+" --- it should be 1");
			throw BE;
		}
	}

   // finds the variables of the expression and searches for matching scale combinations

   void find(){
      // condense() comes first. Variables are then detected in the order x, y, z on the postfix,
      // where no function name holds them, so the first one present becomes variable[0].
      boolean go = true;
      // A rejected expression leaves rpn unchanged, sets TestPassed false and shows bad expression
      // in the procedure field; no search runs.
      try {
          rpn = condense(expression);
      } catch  (BadExpression e) {
          report("bad expression");
          TestPassed = false;
          go = false;
      }
      if (go) {
          int variables = 0;
          String[] variable = new String[3];
          if (rpn.contains("x")){
              variable[variables] = "x";
              variables++;
          }
          if (rpn.contains("y")){
              variable[variables] = "y";
              variables++;
          }
          if (rpn.contains("z")){
              variable[variables] = "z";
              variables++;
          }
          // variable[] keeps the user's own names, which the reports print; the overloaded find()
          // has branches for one, two and three variables only.
          find(variables,variable,rpn);
      }            
   }

   /**
    * Table-1 index of a scale pair, 1-based and row-major: idx1(j, i) = (j-1)*N + i, so with N =
    * 14 the pair (2, 3) is entry 17 and (N, N) is entry N*N, the last row.
    */
   int idx1(int j,int i){
      return (j-1)*N+i;
   }

   /**
    * Shows a message in the procedure field and writes it to output and log.
    */
   void report(String s){
      write(s);
      tProcedure.setText(s);
   }

   /**
    * Tests a user postfix, already renamed to x, against table entry k at its stored test point.
    */
   Boolean match1(String expr,int k){
	  return match1(expr,k,tests1[k][0],tests1[k][1]);
   } // match1

   /**
    * Two-point check: the user expression at x must equal res within the relative error threshold
    * (1e-10), then at 1.11*x it must agree with the table's postfix. For a test x = 2 and res = 4,
    * x2^ passes against a stored xx*: 4 equals 4, and at 2.22 both give 4.9284. A NaN or infinite
    * value fails either step. With res 0 the first quotient is infinite or NaN; NaN compares
    * false, so an exact 0 passes that step.
    */
   Boolean match1(String expr,int k,double x,double res){
      double r1 = eval1(x,expr);
      if  (nan(r1) || abs((res-r1)/res) > threshold )
         return false;
      // check at a second point
      x = 1.11*x;
      double r2 = eval1(x,expressions1[k][1]);
      // rescale x by 1.11
      r1 = eval1(x,expr);
      if (nan(r1) || nan(r2) || abs((r1-r2)/r2) > threshold )
         return false;
      return true;
  } // match1

  double abs(double x){
    return Math.abs(x);
  }



    /**
     * Scale numbers are 1-based and the checkbox arrays 0-based, hence i-1; valid for 1..N.
     */
    boolean body(int i){
      return Body[i-1].getState();
    }

    boolean slide(int i){
      return Slide[i-1].getState();
    }
    /**
     * Prints where the documentation can be found; the first location also goes to the procedure
     * field through report().
     */
    void help(){
  	  write("");
  	  write("You can find the documentation for this software online at");
  	  report("www.sliderules.example/SRE.html");
  	  write("The file SRE.html also should have come with this software. ");
  	  write("You can view it locally with your preferred browser.");
  	  write("More information about the context of this software is at");
  	  write("www.sliderules.example");
  	  write("direct questions to Alex Morgan at alex.morgan@mail.example .");
  	  write("");
    }

    /**
     * Lists every ordered pair of scales that are each checked on the body or the slide, with the
     * same filter and order find() uses for one variable, numbered from 1 with the table-1
     * expression and both scale names.
     */
    void list1V(){
      int i,j,k,l;
      write(version);
      write(" available 1 variable expressions");
      String s1,s2;
      s1 = " Scales on Body: ";
      for (i =1;i<=N;i++)
         if (body(i))
            s1 = s1+scales[i][1]+" ";
      write(s1);
      s2 = " Scales on Slide: ";
      for (i =1;i<=N;i++)
         if (slide(i))
            s2 = s2+scales[i][1]+" ";
      write(s2);
      k = 0;
      for (i =1;i<=N;i++){
        for (j = 1;j<=N;j++){
        	if ((body(i)||slide(i))&&(body(j)||slide(j))){
        		k++;
            l = idx1(i,j);
            write(k+":  "+expressions1[l][0]+" --- "+scales[i][0]+" and "+scales[j][0]);
        	}
        }
      }
    }

    /**
     * Lists body, slide, body triples, the two-variable filter of find(); each triple yields two
     * lines, the entry with idx2 last argument 0 (multiplication) and the one with 1 (division),
     * so k rises by two per triple.
     */
    void list2V(){
      int i,j,k,l,m;
      write(version);
      write(" available 2 variable expressions");
      String s1,s2;
      s1 = " Scales on Body: ";
      for (i =1;i<=N;i++)
         if (body(i))
            s1 = s1+scales[i][1]+" ";
      write(s1);
      s2 = " Scales on Slide: ";
      for (i =1;i<=N;i++)
         if (slide(i))
            s2 = s2+scales[i][1]+" ";
      write(s2);
      k = 0;
      for (i =1;i<=N;i++){
        for (j = 1;j<=N;j++){
           for (l = 1;l<=N;l++){
        		if ((body(i)&&slide(j)&&body(l))){
                    k++;
                    m = idx2(i,j,l,0);
                    write(k+":  "+expressions2[m][0]+" --- "+scales[i][0]+", "+scales[j][0]+" and "+scales[l][0]+" multiplication ");
                    k++;
                    m = idx2(i,j,l,1);
                    write(k+":  "+expressions2[m][0]+" --- "+scales[i][0]+", "+scales[j][0]+" and "+scales[l][0]+" division ");
        		}
        	}
        }
      }
    }
    
        
    /**
     * Lists body, slide, slide, body quadruples, the three-variable filter of find(); with every
     * scale checked that is N*N*N*N lines, 38416 for N = 14.
     */
    void list3V(){
      int i,j,k;
      write(version);
      write(" available 3 variable expressions");
      String s1,s2;
      s1 = " Scales on Body: ";
      for (i =1;i<=N;i++)
         if (body(i))
            s1 = s1+scales[i][1]+" ";
      write(s1);
      s2 = " Scales on Slide: ";
      for (i =1;i<=N;i++)
         if (slide(i))
            s2 = s2+scales[i][1]+" ";
      write(s2);
      k = 0;
      for (i =1;i<=N;i++){
        for (j = 1;j<=N;j++){
       		for (int kk = 1;kk<=N;kk++){
            	for (int l = 1;l<=N;l++){
        			if ((body(i)&&slide(j)&&slide(kk)&&body(l))){
                   		k++;
                    	int m = idx3(i,j,kk,l);
                    	write(k+":  "+expressions3[m][0]+" --- "+scales[i][0]+", "+scales[j][0]
                    			+", "+scales[kk][0]+" and "+scales[l][0]);
        			}
               	}
        	}
        }
      }
    }
    
    /**
     * Selection numbers follow the order of whichRule's items. Checkbox positions are scale
     * numbers minus one, and the fixed rules use positions up to 13, so scales.data must define at
     * least 14 scales for them.
     */
    void setScales(int selected){
            if (selected == 0){
      			mySR.setText("All Scales");
      			for (int k = 0; k <N; k++){
                    Slide[k].setState(true); Body[k].setState(true);}
            } else if (selected == 1){
      			mySR.setText("No Scales");
      			for (int k = 0; k <N; k++)
                    {Slide[k].setState(false); Body[k].setState(false);}
            } else if (selected == 2){
      			mySR.setText("Arithmetic Scales Only");
      			// Arithmetic keeps only the first nine scales, on both body and slide.
      			for (int k = 0; k <9; k++)
                    {Slide[k].setState(true); Body[k].setState(true);}
      			for (int k = 9; k <N; k++)
                    {Slide[k].setState(false); Body[k].setState(false);}
            } else if (selected == 3) {
      			mySR.setText("Aristo Scholar");
      			for (int k = 0; k <N; k++)
                    {Slide[k].setState(false); Body[k].setState(false);}
                Body[10].setState(true);
                Body[7].setState(true);
                Body[4].setState(true);
                Body[0].setState(true);
                Body[11].setState(true);
                Body[12].setState(true);
      			Slide[0].setState(true);
      			Slide[1].setState(true);
      			Slide[4].setState(true);
            } else if (selected == 4) {
      			mySR.setText("Faber-Castell 2/83N");
      			for (int k = 0; k <N; k++)
                    {Slide[k].setState(false); Body[k].setState(false);}
                Body[12].setState(true);
                Body[7].setState(true);
                Body[4].setState(true);
                Body[2].setState(true);
                Body[0].setState(true);
                Body[1].setState(true);
                Body[11].setState(true);
                Body[13].setState(true);
                Body[9].setState(true);
                Body[5].setState(true);
                Slide[0].setState(true);
                Slide[1].setState(true);
                Slide[2].setState(true);
                Slide[3].setState(true);
                Slide[4].setState(true);
                Slide[5].setState(true);
                Slide[10].setState(true);

            } else if (selected == 5) {
      			mySR.setText("Faber-Castell 57/89");
      			for (int k = 0; k <N; k++)
                    {Slide[k].setState(false); Body[k].setState(false);}
                Body[7].setState(true);
                Body[4].setState(true);
                Body[0].setState(true);
                Body[11].setState(true);
                Body[12].setState(true);
      			Slide[0].setState(true);
                Slide[4].setState(true);
                Slide[11].setState(true);
                Slide[1].setState(true);
                Slide[9].setState(true);

            } else if (selected == 6){
      			mySR.setText("Pickett N-500");
      			for (int k = 0; k <N; k++)
                    {Slide[k].setState(false); Body[k].setState(false);}
                Body[9].setState(true);
                Body[2].setState(true);
                Body[0].setState(true);
                Body[4].setState(true);
                Body[1].setState(true);
                Body[7].setState(true);
                Slide[0].setState(true);
                Slide[1].setState(true);
                Slide[2].setState(true);
                Slide[3].setState(true);
                Slide[4].setState(true);
                Slide[11].setState(true);
                Slide[12].setState(true);

            } else if (selected == 7){
      			mySR.setText("K+E 68-1617 Polyphase");
      			for (int k = 0; k <N; k++)
                    {Slide[k].setState(false); Body[k].setState(false);}
                Body[0].setState(true);
                Body[4].setState(true);
                Body[7].setState(true);
                Slide[0].setState(true);
                Slide[1].setState(true);
                Slide[4].setState(true);
                Slide[10].setState(true);
                Slide[11].setState(true);
                Slide[12].setState(true);

            } else if (selected == 8){
      			mySR.setText("Staedtler-Mars 544A");
      			for (int k = 0; k <N; k++)
                    {Slide[k].setState(false); Body[k].setState(false);}
                Body[0].setState(true);
                Body[2].setState(true);
                Body[4].setState(true);
                Body[7].setState(true);
                Slide[0].setState(true);
                Slide[1].setState(true);
                Slide[2].setState(true);
                Slide[3].setState(true);
            } 
    		newExpression = true;
    }
     /**
      * Searches for table entries matching rpn1ToBeExpressed. On a new expression or changed
      * scales it first fills possibles with the table indices the checked scales allow; later
      * calls skip that and resume after mostRecent. Each candidate is tried under every assignment
      * of the user's variables to the table's x, y and z, done by renaming letters in the postfix
      * string. A match sets lastShort and the last* fields and is reported; with once set the loop
      * stops there.
      */
     void find(int variables,String[] variable,String rpn1ToBeExpressed){
      int i,j,k,l,m;
      String s1;
      String u ="",v =""; // initialize to avoid perverse compiler warnings.
      String rpn = "";    // the expression with the variables renamed
      if (variables==1){
          if (newExpression){
            // At most N*N pairs exist, so the array always has room.
            possibles = new int[N*N];
            mostRecent = -1;
            applicables=0;
            foundOne = false;
            working = 0;
            for (j = 1;j<=N;j++){
               if (body(j) || slide(j)){
                  for (i = 1;i<=N;i++){
                     if (body(i) || slide(i)){
                        l = idx1(j,i);
                        possibles[applicables] = l;
                        applicables++;
                     }
                  }
               }
            }
            newExpression = false;
         }
         if (applicables == 0)
            report(" no scales available ");
         else{

            // The single variable, whatever its name, becomes x, the table's variable: y2^ becomes
            // x2^. Condensed function names are single letters other than x, y and z, so no other
            // token changes.
            s1 = rpn1ToBeExpressed.replace(variable[0],"x");
            

            // Starts after the last candidate tried; after a rebuild mostRecent is -1, so the
            // search starts at position 0.
            for (int ii = mostRecent+1;ii<applicables;ii++){
               l = possibles[ii];
               mostRecent = ii;
              if (match1(s1,l)){
                foundOne = true;
                working++;
               	lastShort = working+": read "+variable[0]+" on scale "+scales[scales1[l][0]][0]
                     +" and "+expression+" on scale "
                     +scales[scales1[l][1]][0];
                  report(lastShort);
               	lastVars = 1;
               	lastCombo = l;
               	lastX = variable[0];
               	lastExpression = expression;
                  // Ends the loop with mostRecent still on this match, so the next Find resumes
                  // right after it.
                  if (once)
                    ii = applicables+1;
              }
           }
         }
      }else if (variables == 2){
        if (newExpression){
          // Room for two entries, multiply and divide, per triple of scales.
          possibles = new int[N*N*N*2];
          mostRecent = -1;
          applicables=0;
          foundOne = false;
          working = 0;
          for (i = 1;i<=N;i++){
            if (body(i)){
              for (j = 1;j<=N;j++){
                if (slide(j)){
                  for (l = 1;l<=N;l++){
                    if (body(l)){
                      // body(i),slide(j),body(l)
                      k = idx2(i,j,l,0);
                      possibles[applicables] = k;
                      applicables++;
                      k = idx2(i,j,l,1);
                      possibles[applicables] = k;
                      applicables++;
                    }
                  }
                }
              }
            }
          }
          // The list is walked twice: positions below the stored count use the variables in
          // detected order, the upper half reuses the same table indices with the two variables
          // swapped. With 40 stored indices applicables becomes 80, and position 53 tests
          // possibles[13] swapped.
          applicables = 2*applicables;
          newExpression = false;
        }
        if (applicables == 0)
            report(" no scales available ");
        else{
        	String scaleX = "";
        	String scaleY = "";
            for (int ii = mostRecent+1;ii<applicables;ii++){
               mostRecent = ii;
  				 int l2 = ii;
   			   if (l2>=applicables/2)		
 			      l2 = l2-applicables/2;
            k = possibles[l2];
            if (l2==ii){
               u = variable[0];
               v = variable[1];
				   // Renaming passes through u and v, letters the token check keeps out of any
				   // condensed expression; replacing x by y and then y by x directly would merge
				   // both variables. Here xy/ stays xy/, and in the swapped half it becomes yx/.
				   rpn = rpn1ToBeExpressed.replace(u,"u"); 	
				   rpn = rpn.replace(v,"v");
				   rpn = rpn.replace("u","x");
				   rpn = rpn.replace("v","y");
				   scaleX = u;
				   scaleY = v;
            }else{
               u = variable[0];
               v = variable[1];
           		 rpn = rpn1ToBeExpressed.replace(u,"u");
       		     rpn = rpn.replace(v,"v");
				   rpn = rpn.replace("u","y");
				   rpn = rpn.replace("v","x");
              	  // scaleX and scaleY name the user variables set on the first and second scale;
              	  // in the swapped half the second detected variable comes first.
              	  scaleX = v;
               	  scaleY = u;

            }
            if (match2(rpn,k)){
              foundOne = true;
              working++;
              // The fourth column of the entry picks the wording: 0 sets the slide index against
              // the first value and moves the hairline to the second; any other value sets the
              // second value against the first and reads at the index.
              if (scales2[k][3] == 0)
              {
                 lastShort = working+": "+scaleX+" on "+scales[scales2[k][0]][0]
                    +" Index on "+scales[scales2[k][1]][0]
                    +" "+scaleY+" on "+scales[scales2[k][1]][0]+" read "+expression
                    +" on "+scales[scales2[k][2]][0];
              }else{
                 lastShort = working+": "+scaleX+" on "+scales[scales2[k][0]][0]
                    +" "+scaleY+" on "+scales[scales2[k][1]][0]
                    +" Index on "+scales[scales2[k][1]][0]+" read "+expression
                    +" on "+scales[scales2[k][2]][0];
              }
              report(lastShort);
           		lastVars = 2;
           		lastCombo = k;
           		lastX = scaleX;
           		lastY=scaleY;
           		lastExpression = expression;
              if (once)
                ii = applicables+1;
             }
           }
         }
       }else if (variables == 3){
            if (newExpression){
              // Room for six orderings per stored index, though only the stored indices are
              // written; the ordering is worked out from the position rather than stored.
              possibles = new int[N*N*N*N*(3+2+1)];
              mostRecent = -1;
              applicables=0;
              foundOne = false;
              working = 0;
              for (i = 1;i<=N;i++){
                if (body(i)){
                  for (j = 1;j<=N;j++){
                    if (slide(j)){
                      for (l = 1;l<=N;l++){
                        if (slide(l)){
                          for (m = 1;m<=N;m++){
                            if (!body(m)) continue;
                            k = idx3(i,j,l,m);
                            possibles[applicables] = k;
                            applicables++;
                          }
                        }
                      }
                    }
                  }
                }
              }
              // Six blocks over the same stored list, one for each permutation of the three
              // variables.
              applicables = 6*applicables;
              newExpression = false;
           }
          if (applicables == 0)
            report(" no scales available ");
          else{
            String u2 = "x";
            String u3 = "y";
            String u4 = "z";
           for (int ii = mostRecent+1;ii<applicables;ii++){
               mostRecent = ii;
               // Block length and position within the block: with 10 stored indices applicables is
               // 60, and position 23 is block 2, entry 3, testing possibles[3] with the first two
               // variables swapped.
               int l2 = applicables/6;  // length of each block
               int l3 = ii % l2;		// relative position in block
               k = possibles[l3];

			   // In every block the user variables are first renamed to u, v, w and then mapped to
			   // a permutation of x, y, z; u2, u3 and u4 are then set to the user variables that
			   // land on table x, y and z, for the report.
			   if (ii/l2 == 0){
                  u2 = variable[0];
                  u3 = variable[1]; 	
                  u4 = variable[2];
                  rpn = rpn1ToBeExpressed.replace(u2,"u");
                  rpn = rpn.replace(u3,"v");
                  rpn = rpn.replace(u4,"w");
 				  rpn = rpn.replace("u","x");
 				  rpn = rpn.replace("v","y");
 				  rpn = rpn.replace("w","z");
               }else if (ii/l2 == 1){
                  u2 = variable[0];
                  u3 = variable[1];
                  u4 = variable[2];
                  rpn = rpn1ToBeExpressed.replace(u2,"u");
                  rpn = rpn.replace(u3,"v");
                  rpn = rpn.replace(u4,"w");
 				  rpn = rpn.replace("u","x");
 				  rpn = rpn.replace("v","z");
 				  rpn = rpn.replace("w","y");
 				  u3 = variable[2];
 				  u4 = variable[1];
               }else if (ii/l2 == 2){
                  u2 = variable[0];
                  u3 = variable[1];
                  u4 = variable[2];
                  rpn = rpn1ToBeExpressed.replace(u2,"u");
                  rpn = rpn.replace(u3,"v");
                  rpn = rpn.replace(u4,"w");
 				  rpn = rpn.replace("u","y");
 				  rpn = rpn.replace("v","x");
 				  rpn = rpn.replace("w","z");
 				  u2 = variable[1];
 				  u3 = variable[0];
               }else if (ii/l2 == 3){
                  u2 = variable[0];
                  u3 = variable[1];
                  u4 = variable[2];
                  rpn = rpn1ToBeExpressed.replace(u2,"u");
                  rpn = rpn.replace(u3,"v");
                  rpn = rpn.replace(u4,"w");
 				  rpn = rpn.replace("u","z");
 				  rpn = rpn.replace("v","x");
 				  rpn = rpn.replace("w","y");
 				  u2 = variable[1];
 				  u3 = variable[2];
 				  u4 = variable[0];
                }else if (ii/l2 == 4){
                  u2 = variable[0];
                  u3 = variable[1];
                  u4 = variable[2];
                  rpn = rpn1ToBeExpressed.replace(u2,"u");
                  rpn = rpn.replace(u3,"v");
                  rpn = rpn.replace(u4,"w");
 				  rpn = rpn.replace("u","y");
 				  rpn = rpn.replace("v","z");
 				  rpn = rpn.replace("w","x");
 				  u2 = variable[2];
 				  u3 = variable[0];
 				  u4 = variable[1];
                }else if (ii/l2 == 5){
                  u2 = variable[0];
                  u3 = variable[1];
                  u4 = variable[2];
                  rpn = rpn1ToBeExpressed.replace(u2,"u");
                  rpn = rpn.replace(u3,"v");
                  rpn = rpn.replace(u4,"w");
 				  rpn = rpn.replace("u","z");
 				  rpn = rpn.replace("v","y");
 				  rpn = rpn.replace("w","x");
 				  u2 = variable[2];
 				  u3 = variable[1];
 				  u4 = variable[0];

               } 
               if (match3(rpn,k)){
                  foundOne = true;
           		  working++;
           	      // Table x, y and z go on the entry's first three scales and the result is read
           	      // on the fourth.
           	      lastShort = working+": "+u2+" on "+scales[scales3[k][0]][0]
                    +" "+u3+" on "+scales[scales3[k][1]][0]
                    +" "+u4+" on "+scales[scales3[k][2]][0]
                    +" read "+expression+" on "+scales[scales3[k][3]][0];
                  report(lastShort);
           		  lastVars = 3;
           		  lastCombo = k;
           		  lastX = u2;
           		  lastY = u3;
           		  lastZ = u4;
           		  lastExpression = expression;
           		  if (once)
           		     ii = applicables+1;
       		   }
      	    }
   	    }
   	} // variables == 3
        // Once the last candidate has been tried, the procedure field shows a count instead of the
        // last procedure, while lastShort still holds that procedure for Verbose and info. Later
        // Finds start past the end and show the count again until the expression or the scales
        // change.
        if (mostRecent >= applicables-1){
            if (working>1)
                report(" found "+working+" working scale combos");
            else if (working==1)
                report(" found one working scale combo");
            else
                report(" no working scale combos found ");
        }
  } // find

  /**
   * Two consecutive entries per ordered triple (i, j, l), the last argument 0 or 1 picking the
   * first or second: with N = 14, idx2(1, 1, 2, 1) = 2*(0 + 0 + 1) + 1 + 1 = 4. The range is 1 to
   * 2*N*N*N, the size of table 2.
   */
  int idx2(int i,int j,int l,int m){
      return  2*((i-1)*N*N+(j-1)*N+(l-1))+m+1;
  }

    /**
     * Row-major over four 1-based scale numbers with range 1 to N*N*N*N: with N = 14, idx3(1, 1,
     * 2, 3) = 14 + 3 = 17.
     */
    int idx3(int i,int j,int l,int m){
      return  (i-1)*N*N*N+(j-1)*N*N+(l-1)*N+m;
  }

   /**
    * Uses entry k's stored x, y and result.
    */
   Boolean match2(String expr,int k){
      return match2(expr,k,tests2[k][0],tests2[k][1],tests2[k][2]);
   } // match2

   /**
    * Like match1, with x scaled by 1.11 and y by 0.89 for the second point, so agreement at the
    * stored point alone is not enough: x*y and x+y both give 4 at (2, 2) but give 3.9516 and 4.0
    * at (2.22, 1.78).
    */
   Boolean match2(String expr,int k,double x,double y,double res) {
      boolean matches = true;
      double r1 = eval2(x,y,expr);
      if (nan(r1) || abs((res-r1)/res) > threshold)
         matches = false;
      else{
         // check at a second point
         x = 1.11*x;
         y = 0.89*y;
         double r2 = eval2(x,y,expressions2[k][1]);
         // rescale x by 1.11
         r1 = eval2(x,y,expr);
         // rescale y by 0.89;
         if (nan(r1) || nan(r2) ||
             abs((r1-r2)/r2) > threshold )
            matches = false;
      }
      return matches;
   } // match2

   Boolean match3(String expr,int k){
      return match3(expr,k,tests3[k][0],tests3[k][1],tests3[k][2],tests3[k][3]);
   } // match3
      
   /**
    * Like match2 with a third variable; the second point scales x, y and z by 1.11, 0.89 and 1.08.
    */
   Boolean match3(String expr,int k,double x,double y,double z,double res){
      double r1 = eval3(x,y,z,expr);
      if (nan(r1) || (abs((res-r1)/res) > threshold))
         return false;
      // check at a second point
      x = 1.11*x;
      y = 0.89*y;
      z = 1.08*z;
      double r2 = eval3(x,y,z,expressions3[k][1]);
      r1 = eval3(x,y,z,expr);
      if (nan(r1)|| nan(r2)|| abs((r1-r2)/r2)> threshold)
         return false;
      return true;
  } // match3

    /**
     * Turns the last match into numbered reading steps, with lastVars choosing the table and
     * lastCombo the entry; scale names come from the entry's scale columns.
     */
    void verbose(){
      int l = lastCombo;
      if (lastVars == 0)
       	 write(" no procedure has been defined yet");
      else{
      	 write(" "); write(" verbose version of: "+lastShort); write(" ");
      	 if (lastVars == 1){
            write(" 1. Align Scales "+scales[scales1[l][0]][0]
                 +" and "+scales[scales1[l][1]][0]+".");
            write(" 2. Move the hair line over "+lastX+" on Scale "+scales[scales1[l][0]][0]+".");
            write(" 3. Read the value of "+expression+" under the hairline on scale "
               +scales[scales1[l][1]][0]+".");
         }else if (lastVars == 2){
            write(" 1. Find "+lastX+" on scale "+scales[scales2[l][0]][0]+" on the body.");
            // Same two layouts as the short text built in find() for two variables.
            if (scales2[l][3] == 0)
            {
              write(" 2. Align "+lastX+" with the index of scale "
                  +scales[scales2[l][1]][0]+" on the slide.");
              write(" 3. Move the hairline over "+lastY+" on scale "
                   +scales[scales2[l][1]][0]+" on the slide.");
            }else{
              write(" 2. Align "+lastX+" with "+lastY+" on scale "
                  +scales[scales2[l][1]][0]+" on the slide.");
              write(" 3. Move the hairline over the Index of scale "
                  +scales[scales2[l][1]][0]+" on the slide.");
            }
            write(" 4. Read the value of "+expression+" under the hairline on scale "
                 +scales[scales2[l][2]][0]+" on the body.");
         }else if (lastVars == 3){
            write(" 1. Find "+lastX+" on scale "+scales[scales3[l][0]][0]+" on the body.");
            write(" 2. Align "+lastX+" with "+lastY+" on scale "+scales[scales3[l][1]][0]+" on the slide.");
            write(" 3. Move the hairline over "+lastZ+" on scale "+scales[scales3[l][2]][0]+" on the slide.");
            write(" 4. Read the expression "+expression+" under the hairline on scale "
                 +scales[scales3[l][3]][0]+" on the body.");
         }else{
            write(lastVars+" is the wrong value for the number of variables.");
         }
      }
      write(" ");
    } // verbose

    /**
     * Writes assignment lines for an algebra system: the entry number, the stored test values
     * under the user's variable names, the original expression, the table expression with x, y, z
     * renamed to those names, and a line that simplifies their difference.
     */
    void Info(){ // this is the info command
      int l = lastCombo;
      if (lastVars == 0)
       	 write(" no procedure has been defined yet");
      else {
   	 	write(" "); write(" verbose version of: "+lastShort); write(" ");
   		 if (lastVars == 1) {
      		 write("k:="+l+";");
      		 write(lastX+"0:="+tests1[l][0]+";");
      		 write("res:="+tests1[l][1]+";");
      		 write("originalE:="+expression+";");
      		 write("eval=subs("+lastX+"="+lastX+"0,originalE);");
      		 String matchingE = expressions1[l][0].replace("x",lastX);
      		 write("matchingE:="+matchingE+";");
      		 write("zero:=simplify(originalE-matchingE);");
   		 }else if (lastVars == 2) {
      		 write("k:="+l+";");
      		 write(lastX+"0:="+tests2[l][0]+";");
      		 write(lastY+"0:="+tests2[l][1]+";");
      		 write("res:="+tests2[l][2]+";");
      		 write("originalE:="+expression+";");
      		 write("eval=subs("+lastX+"="+lastX+"0,"+lastY+"="+lastY+"0,originalE);");
      		 // Renaming passes through u and v so that swapping x and y does not merge them; with
      		 // lastX = y and lastY = x, x/y becomes y/x.
      		 String matchingE = expressions2[l][0].replace("x","u").replace("y","v").replace("u",lastX).replace("v",lastY);
      		 write("matchingE:="+matchingE+";");
      		 write("zero:=simplify(originalE-matchingE);");
   		 }else if (lastVars == 3) {
      		 write("k:="+l+";");
      		 write(lastX+"0:="+tests3[l][0]+";");
      		 write(lastY+"0:="+tests3[l][1]+";");
      		 write(lastZ+"0:="+tests3[l][2]+";");
      		 write("res:="+tests3[l][3]+";");
      		 write("originalE:="+expression+";");
      		 write("eval=subs("+lastX+"="+lastX+"0,"+lastY+"="+lastY+"0,"+lastZ+"="+lastZ+"0,originalE);");
      		 String matchingE = expressions3[l][0].replace("x","u").replace("y","v").replace("z","w").
      		 					replace("u",lastX).replace("v",lastY).replace("w",lastZ);
      		 write("matchingE:="+matchingE+";");
      		 write("zero:=simplify(originalE-matchingE);");
   		 }else{
      		 write(lastVars+" is the wrong value for the number of variables.");
    	 }
    }
    write(" ");
  } // info


  /**
   * Prints the accepted syntax, which matches the names condense() rewrites and the tokens it lets
   * through.
   */
  void syntax(){
  	  write("");
  	  write(" algebraic expression syntax:");
  	  write(""); 
  	  write(" x, y, z: can be used as variables, one or two may be missing");
  	  write(" +, -, *, /, **, ^: arithmetic operations, ** or ^ is exponentiation");
  	  write(" 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, pi: the only pure numbers allowed (no multidigit numbers)");
  	  write(" properly matching parentheses, brackets, braces, (), [], {} ");
  	  write(" white space (blanks and tabs) allowed, and will be ignored");
  	  write(" available functions: ");
  	  write("\t sqrt, Sqrt, SQRT: square root ");
  	  write("\t exp: natural exponential");
  	  write("\t EXP or Exp: base 10 exponential");
  	  write("\t log or ln: natural logarithm");
  	  write("\t LOG or Log: base 10 logarithm");
  	  write("\t sin: sine function");
  	  write("\t asin or arcsin: inverse sin");
  	  write("\t tan: tangent function");
  	  write("\t arctan or atan: inverse tangent function");
  	  write("\t cos: cosine function");
  	  write("\t sinh: hyperbolic sine function");
  	  write("\t cosh: hyperbolic cosine function");
  	  write("\t tanh: hyperbolic tangent function");
  	  write("\t asinh: inverse hyperbolic sine function");
  	  write("\t acosh: inverse hyperbolic cosine function (x > 0)");
  	  write("\t atanh: inverse hyperbolic tangent function");
  	  write("");
   	  write(" Examples:");
   	  write(" z*sqrt(1-y^2), sin(x*y), EXP(1+x^2), {x/[y/z]} ");
   	  write(" arctan((x^2-1)^(1/2)/(y^2-1)^(1/2)*(z^2-1)^(1/2))");
   	  write("");
   } //syntax

    /**
     * Matches each entry's own postfix against its stored test data in all three tables, so a
     * failure means the stored point does not reproduce the stored result within threshold, or the
     * expression is not finite at the second point. Failing entries are listed, followed by a
     * passed or failed summary.
     */
    void selfTest(){
        for (int k = 1;k<N*N+1;k++){
            newExpression = true;
            expression = expressions1[k][0];
            if (!match1(expressions1[k][1],k))
            { write(k+" 1 variable expression "+expressions1[k][0]+" does not match self ");
              TestPassed = false;
            }
        }
        for (int k = 1;k<2*N*N*N+1;k++){
            newExpression = true;
            expression = expressions2[k][0];
            if (!match2(expressions2[k][1],k))
            { write(k+" 2 variable expression "+expressions2[k][0]+" does not match self ");
              TestPassed = false;
            }
        }
        for (int k = 1;k<N*N*N*N+1;k++){
            newExpression = true;
            expression = expressions3[k][0];
            if (!match3(expressions3[k][1],k))
            { write(k+" 3 variable expression "+expressions3[k][0]+" does not match self ");
              TestPassed = false;
            }
        }
        if (TestPassed)
          write("passed self Test");
        else
          write("failed self Test");
    } // self test

    /**
     * Searches for a new test point for every table-1 entry and writes all entries to
     * revisedTable1.data in the ", "-separated layout loadData() reads. A point is taken when the
     * expression is finite there and at 1.11 times it (match1 of the expression against itself)
     * and its slope exceeds 0.001 in size. Entries with no such point keep their old values and
     * are reported.
     */
    void heal1(){
    	try{
        	String comma = ", ";
     	   PrintWriter bw = new PrintWriter(new FileOutputStream("revisedTable1.data"));
         	Random rand = new Random();
         int lengthTable1 = N*N+1;
         for (int i = 1;i<lengthTable1;i++){
             boolean fix = false;
         double v1 = 0;
         double v2 = 0;
         int n = 2000;  // number of random trials
         // delta grows by a factor 1 + 4/n per trial, about e^4 over the 2000 trials, so the range
         // widens from 2 to about 109; the first half of the trials draws from [0, delta), the
         // second from [-delta/2, delta/2).
         double d = 4.0/n;
         double delta = 2.0;
         for (int k = 0;k<n;k++){
         	  	healcount++;
             double v = rand.nextDouble()*delta;
             if (k<n/2) {
             	v1 = v;
 	          }else{
 	          	v1=v-delta/2;
 	          }
 	          if (abs(v1)>maxx) {maxx = abs(v1);}
             v2 = eval1(v1,expressions1[i][1]);
             delta = delta*(1+d);
 	          if (nan(v2)) {
             	continue;}
 	          if (match1(expressions1[i][1],i,v1,v2)){
     					// now check derivative nonzero
 					double dx = v1/100.0;
 	          	double y1 = eval1(v1+dx,expressions1[i][1]);
 					double y2 = eval1(v1-dx,expressions1[i][1]);
 					double deriv = (y1-y2)/dx/2;
 					if (!nan(deriv) && abs(deriv)>.001){
         			fix = true;
            			// Setting the counter to n ends the loop after this trial, keeping v1 and
            			// v2.
            			k=n;
         		}
            }
         }
         // The in-memory tests are updated too, so a later selfTest() checks the new point.
         if (fix) {
         	 tests1[i][0] = v1;
         	 tests1[i][1] = v2;
          	 bw.println(i+comma+scales1[i][0]+comma+scales1[i][1]+comma
         		+expressions1[i][0]+comma+expressions1[i][1]+comma+v1+comma+v2);
         }else{
        	    write(" heal1 failing for expression "+i+" = "+expressions1[i][0]);
         		bw.println(i+comma+scales1[i][0]+comma
         		+scales1[i][1]+comma+expressions1[i][0]+comma
         		+expressions1[i][1]+comma+tests1[i][0]+comma+tests1[i][1]);
         }
      } 
       write(" healed Table 1");
      	bw.close();
      }
      catch(Exception e){
     	   write("cannot heal Table 1");
         write(e.toString());
         e.printStackTrace();
      }
    } // heal1

    /**
     * Same search for table 2 with up to a million trials per entry and both variables drawn
     * independently; the first k/100 = 10000 trials use positive values only, and both partial
     * slopes must exceed 0.001 in size.
     */
    void heal2(){
      try{
         String comma = ", ";
         PrintWriter bw = new PrintWriter(new FileOutputStream("revisedTable2.data"));
         Random rand = new Random();
			int lengthTable2 = 2*N*N*N+1;
			double delta,d;
         for (int l = 1;l<lengthTable2;l++){
            double x = 0;
            double y = 0;
            double w = 0;
            int k = 1000000;  // number of random trials
            // d = 4/k gives the same overall growth of about e^4, so delta again ends near 109.
            d = 4.0/k;
            delta = 2.0;
            boolean fix = false;
            for (int i = 0;i<k;i++){
           	  	 healcount++;
                double v = rand.nextDouble()*delta;
                if (i<k/100) 
                    {x=v;}
                else 
                    {x=v-delta/2;}
                if (abs(x)>maxx) {maxx = abs(x);}
                v = rand.nextDouble()*delta;
                if (i<k/100) 
                    {y=v;}
                else 
                    {y=v-delta/2;}
                if (abs(y)>maxx) {maxx = abs(y);}
                w = eval2(x,y,expressions2[l][1]);
                delta=delta*(1+d);

                if (nan(w)){
                    continue;
                } else if (match2(expressions2[l][1],l,x,y,w)) {
                    // now check both partial derivatives nonzero
                    double hx = x/100.0;
                    double hy = y/100.0;
                    double y1 = eval2(x+hx,y,expressions2[l][1]);
                    double y2 = eval2(x-hx,y,expressions2[l][1]);
                    double derivX = (y1-y2)/hx/2;
                    y1 = eval2(x,y+hy,expressions2[l][1]);
                    y2 = eval2(x,y-hy,expressions2[l][1]);
                    double derivY = (y1-y2)/hy/2;
                    if ( !nan(derivX) && abs(derivX)>.001 &&
                         !nan(derivY) && abs(derivY)>.001 )
                    {fix = true;
                     i=k;
                    }
                }
            }
            if (fix) {
                bw.println(l+comma+scales2[l][0]+comma+scales2[l][1]+comma+scales2[l][2]+comma+scales2[l][3]+comma
            +expressions2[l][0]+comma+expressions2[l][1]+comma+x+comma+y+comma+w);
                tests2[l][0] = x;
                tests2[l][1] = y;
                tests2[l][2] = w;
            }else{
            	 write(" heal2 failing for expression "+l+" = "+expressions2[l][0]);
               bw.println(l+comma+scales2[l][0]+comma+scales2[l][1]+comma+scales2[l][2]+comma+scales2[l][3]+comma+expressions2[l][0]+comma+expressions2[l][1]+comma
                    +tests2[l][0]+comma+tests2[l][1]+comma+tests2[l][2]);
            }
        }
        write(" healed Table 2");
        bw.close();
      }
      catch(Exception e){
          write("cannot heal Table 2");
          write(e.toString());
          e.printStackTrace();
      }
   } // heal2

    /**
     * Table-3 version: up to two million trials, the first k/200 = 10000 positive, and all three
     * partial slopes must exceed 0.001 in size. With d = 5/k delta grows by about e^5, from 2 to
     * about 297.
     */
    void heal3(){
      try{
         String comma = ", ";
         PrintWriter bw = new PrintWriter(new FileOutputStream("revisedTable3.data"));
         Random rand = new Random();
         int lengthTable3 = N*N*N*N+1;
         double delta,d;
         for (int l = 1;l<lengthTable3;l++){
             double x = tests3[l][0];
             double y = tests3[l][1];
             double z = tests3[l][2];
             double w = tests3[l][3];
             int k = 2000000;
             d = 5.0/k;
             delta = 2.0;
             boolean fix = false;
             for (int i = 0;i<k;i++){
              healcount++;
              double v = rand.nextDouble()*delta;
              if (i<k/200) 
                 {x=v;}
              else 
                 {x=v-delta/2;};
              if (abs(x)>maxx) {maxx = abs(x);}

              v = rand.nextDouble()*delta;
              if (i<k/200) 
                 {y=v;}
              else 
                 {y=v-delta/2;};
              if (abs(y)>maxx) {maxx = abs(y);}
              v = rand.nextDouble()*delta;
              if (i<k/200) 
                 {z=v;}
              else 
                 {z=v-delta/2;};
              if (abs(z)>maxx) {maxx = abs(z);}
              delta=delta*(1+d);
              w = eval3(x,y,z,expressions3[l][1]);
              if (nan(w)){
                  continue;
              }else if (match3(expressions3[l][1],l,x,y,z,w)) { 
                  double hx = x/100.0;
                  double hy = y/100.0;
                  double hz = z/100.0;
                  // partial derivative with respect to x
                  double y1 = eval3(x+hx,y,z,expressions3[l][1]);
                  double y2 = eval3(x-hx,y,z,expressions3[l][1]);
                  double derivX = (y1-y2)/hx/2;
                  y1 = eval3(x,y+hy,z,expressions3[l][1]);
                  y2 = eval3(x,y-hy,z,expressions3[l][1]);
                  double derivY = (y1-y2)/hy/2;
                  y1 = eval3(x,y,z+hz,expressions3[l][1]);
                  y2 = eval3(x,y,z-hz,expressions3[l][1]);
                  double derivZ = (y1-y2)/hz/2;
                  if ( !nan(derivX) && abs(derivX)>.001 &&
                       !nan(derivY) && abs(derivY)>.001 &&
                       !nan(derivZ) && abs(derivZ)>.001 	)
                  {fix = true;
                   i=k;
                  }
              }
          }
          if (fix) {
                bw.println(l+comma+scales3[l][0]+comma+scales3[l][1]+comma+scales3[l][2]+comma+scales3[l][3]+comma
                    +expressions3[l][0]+comma+expressions3[l][1]+comma+x+comma+y+comma+z+comma+w);
                tests3[l][0] = x;
                tests3[l][1] = y;
                tests3[l][2] = z;
                tests3[l][3] = w;
          }else{
              write(" heal3 failing for expression "+l+" = "+expressions3[l][0]);
              bw.println(l+comma+scales3[l][0]+comma+scales3[l][1]+comma+scales3[l][2]+comma+scales3[l][3]+comma+expressions3[l][0]+comma+expressions3[l][1]+comma
                  	+tests3[l][0]+comma+tests3[l][1]+comma+tests3[l][2]+comma+tests3[l][3]);
          }
      }
      write(" healed Table 3");
      bw.close();
  }
  catch(Exception e){
      write("cannot heal Table 3");
      write(e.toString());
      e.printStackTrace();
  }
} // heal3

   /**
    * Infinities count like NaN, so a division by zero or an overflowing exp counts as a failed
    * evaluation in every match and heal test.
    */
   Boolean nan(double v){
        if (Double.isNaN(v) || Double.isInfinite(v))
            return true;
        else
            return false;
   }
   
   /**
    * Confirms a newly accepted expression in the procedure field; the search waits for Find or
    * All.
    */
   void analyzing(){
   	report("analyzing expression    "+expression);
   }

   /**
    * Works on a fresh hidden instance, which loads the data again and builds its own components;
    * maxx and healcount are static, so the totals printed here cover that instance's trials.
    * selfTest() at the end checks the healed in-memory tables, not the written files.
    */
   void heal(){ // main method for healing

  		rule lrule = new rule(false);
  		maxx = 0;
  	lrule.heal1();
  	lrule.heal2();
  	lrule.heal3();
  	write(" finished healing - maximum variable = "+maxx+" tried "+healcount+" times");
  	lrule.selfTest();
 }   

    /**
     * The scale picked in a menu, or 0 for its placeholder. Menus that list only the checked
     * scales skip some, so the position is not the scale number and the name is looked up.
     */
    int scaleOf(Choice ch){
      for (int i = 1;i<=N;i++)
        if (scales[i][0].equals(ch.getSelectedItem()))
          return i;
      return 0;
    }

    /**
     * Rebuilds the menu from scratch with the placeholder first; after removeAll the first item
     * added, the placeholder, becomes selected, so an earlier choice is cleared. With AllScales
     * off, scales checked on either part are kept.
     */
    void allPopulate(Choice ch, String s){
    	ch.removeAll();
        ch.add(s);
		for (int i = 1;i<=N;i++)
         	if (AllScales || body(i) || slide(i) )
            	ch.add(scales[i][0]);
	}
	
  /**
   * With AllScales off, keeps only scales checked on the body; used for the menus of scales found
   * or read on the body.
   */
  void bodyPopulate(Choice ch, String s){
		ch.removeAll();
		ch.add(s);
      for (int i = 1;i<=N;i++)
        if (AllScales || body(i) )
            ch.add(scales[i][0]);
      }
   /**
    * With AllScales off, keeps only scales checked on the slide; used for the slide menus.
    */
   void slidePopulate(Choice ch, String s){
    	ch.removeAll();
        ch.add(s);
        for (int i = 1;i<=N;i++)
         if (AllScales || slide(i) )
            ch.add(scales[i][0]);
      }

	/**
	 * Body menus get bodyPopulate and slide menus slidePopulate, following the pattern find()
	 * uses, body-slide-body for two variables and body-slide-slide-body for three; the
	 * multiply/divide menu keeps its two items.
	 */
	void colorAllScales(){
		if (AllScales){
			allScales.setBackground(Green);
			allScales.setLabel("show all scales");
		}else{
			allScales.setBackground(Red);
			allScales.setLabel("selected scales");
		}
		allPopulate(V1S1,"Scale 1");
     	allPopulate(V1S2,"Scale 2");
     	bodyPopulate(V2S1,"Scale 1");
     	slidePopulate(V2S2,"Scale 2");
     	bodyPopulate(V2S3,"Scale 3");
     	bodyPopulate(V3S1,"Scale 1");
     	slidePopulate(V3S2,"Scale 2");
     	slidePopulate(V3S3,"Scale 3");  	
     	bodyPopulate(V3S4,"Scale 4");	
	}

    /**
     * F serves most components, the larger G the checkboxes.
     */
    Font F = new Font("Roman", Font.BOLD,15);
    Font G = new Font("Roman", Font.BOLD,18);
    Panel p0;
    /**
     * One checkbox per scale, index equal to scale number minus 1; their states are what body()
     * and slide() report and what every candidate filter reads.
     */
    Checkbox[] Body;
    Checkbox[] Slide;
    String[] Names;
    Label[] lNames;
    
	Color bg = new Color(127,127,127);
    Color buttonRowColor = new Color(255,255,255);
    /**
     * bodyColor and slideColor tie menus and checkbox rows to the part of the rule they stand for.
     */
    Color backgroundColor = new Color(230,245,255);
    Color ScaleColor = new Color(255,245,230);
    Color bodyColor = new Color(255,255,230);
    Color slideColor = new Color(230,255,230);

    Color White = new Color(0,0,0);
    Color Black = new Color(0,0,0);
    Color Red = new Color(127,0,0);
    Color Green = new Color(0,127,0);
    Color Blue = new Color(0,127,255);
    Color Yellow = new Color(127,127,0);

    /**
     * Lower-case variants are the brighter colours for the Logs state, green on and red off, and
     * for the Help and Syntax buttons.
     */
    Color yellow = new Color(255,255,100);
    Color red    = new Color(255,0,0);
    Color green  = new Color(0,255,0);
    Color blue   = new Color(0,0,255);
}
