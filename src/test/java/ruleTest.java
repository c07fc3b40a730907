/*
 * Drives a rule object through its own actionPerformed and itemStateChanged handlers, using
 * helpers that first set a widget's state and then fire the matching event. Each test checks the
 * procedure field, the committed expression or what reached standard output. Standard output goes
 * to an in-memory buffer before each test and is restored after it, and printed() drains that
 * buffer, so each check sees only output since the last drain. Tests that touch runNumber, a log
 * file or revisedTable1.data restore or delete them in finally blocks. The last tests call
 * condense, the evaluators and the match methods directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the window, driven through its own handlers on the tables that the build
 * generated, and the command-line modes.
 */
public class ruleTest{
  /**
   * A new rule for every test, so presets, checked boxes and search positions never carry over
   * between tests.
   */
  rule r;
  /**
   * Holds the stream that was in place before start() redirected output, so stop() can put it
   * back.
   */
  PrintStream console = System.out;
  /**
   * Autoflush is on, so each print is in the buffer before printed() reads it.
   */
  ByteArrayOutputStream out = new ByteArrayOutputStream();

  /**
   * The rule is built before output is redirected, so anything its constructor prints goes to the
   * real console, not into a test's buffer.
   */
  @Before
  public void start(){
    r = new rule(false);
    System.setOut(new PrintStream(out,true));
  }

  /**
   * Runs after failing tests too, so later tests and the runner get the real console back.
   */
  @After
  public void stop(){
    System.setOut(console);
  }

  /**
   * The event carries only its source; its command string is empty.
   */
  void press(Object source){
    r.actionPerformed(new ActionEvent(source,ActionEvent.ACTION_PERFORMED,""));
  }

  /**
   * The selection is changed before the event fires, so the Choice already holds the new index
   * when the handler runs.
   */
  void choose(Choice c,int i){
    c.select(i);
    r.itemStateChanged(new ItemEvent(c,ItemEvent.ITEM_STATE_CHANGED,c.getItem(i),ItemEvent.SELECTED));
  }

  /**
   * Setting the text alone commits nothing; the press on the field does, as
   * expressionsAreCommitted checks.
   */
  void enter(String expression){
    r.tExpression.setText(expression);
    press(r.tExpression);
  }

  /**
   * Fires SELECTED or DESELECTED to match the state just set, with an empty item.
   */
  void box(Checkbox c,boolean state){
    c.setState(state);
    r.itemStateChanged(new ItemEvent(c,ItemEvent.ITEM_STATE_CHANGED,"",state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  // checks only the given scales, the first two on the body and the third on the slide
  void only(int body,int otherBody,int slide){
    // Scales are numbered from 1 and the arrays from 0, hence i+1. States are set without events,
    // so one event at the end triggers a single rebuild; only(1,5,1) checks body boxes 0 and 4 and
    // slide box 0.
    for (int i = 0;i<r.N;i++){
      r.Body[i].setState(i+1==body || i+1==otherBody);
      r.Slide[i].setState(i+1==slide);
    }
    box(r.Body[body-1],true);
  }

  String procedure(){
    return r.tProcedure.getText();
  }

  /**
   * Returns and clears the buffer, so a second call sees only later output.
   */
  String printed(){
    String s = out.toString();
    out.reset();
    return s;
  }

  /**
   * Each Find press moves to the next combo; the press after the third reports the count, and
   * entering a new expression restarts numbering at 1.
   */
  @Test
  public void findOneVariableContinuesAndEndsWithSummary(){
    enter("x^2");
    press(r.Find);
    assertEquals("1: read x on scale C/D and x^2 on scale A/B",procedure());
    press(r.Find);
    assertEquals("2: read x on scale CI/DI and x^2 on scale BI",procedure());
    press(r.Find);
    assertEquals("3: read x on scale W and x^2 on scale C/D",procedure());
    press(r.Find);
    assertEquals(" found 3 working scale combos",procedure());
    enter("exp(2*ln(y))");
    press(r.Find);
    assertEquals("1: read y on scale C/D and exp(2*ln(y)) on scale A/B",procedure());
  }

  @Test
  public void findTwoVariablesSetsTheIndexFirst(){
    enter("x*y");
    press(r.Find);
    assertEquals("1: x on C/D Index on C/D y on C/D read x*y on C/D",procedure());
    // Verbose writes its numbered steps to standard output, not to the procedure field.
    press(r.Verbose);
    String s = printed();
    assertTrue(s.contains(" 2. Align x with the index of scale C/D on the slide."));
    assertTrue(s.contains(" 3. Move the hairline over y on scale C/D on the slide."));
  }

  @Test
  public void findThreeVariablesStartsFromThePlaceholderAndTriesEveryOrder(){
    // Nothing is entered first, so Find works on the text already in the field, which the next
    // assertion shows is x*y*z.
    press(r.Find);
    assertEquals("1: x on C/D y on CI/DI z on C/D read x*y*z on C/D",procedure());
    assertEquals("x*y*z",r.tExpression.getText());
    only(1,5,1);
    enter("sqrt(x)*y/z");
    press(r.Find);
    // With only the given scales checked, the procedure lists x, z, y in that order, and swapping
    // x and z in the expression swaps them in the procedure.
    assertEquals("1: x on A/B z on C/D y on C/D read sqrt(x)*y/z on C/D",procedure());
    enter("sqrt(z)*y/x");
    press(r.Find);
    assertEquals("1: z on A/B x on C/D y on C/D read sqrt(z)*y/x on C/D",procedure());
  }

  @Test
  public void allCountsAndReadsOnlyOnTheBody(){
    choose(r.whichRule,8);
    enter("x*y");
    press(r.All);
    assertEquals(" found 12 working scale combos",procedure());
    enter("LOG(x*y*z)");
    press(r.All);
    assertEquals(" no working scale combos found ",procedure());
    enter("x*y*z");
    press(r.All);
    // For All, each found procedure is printed, so the check reads the buffer instead of the
    // field.
    assertTrue(printed().contains("1: x on C/D y on CI/DI z on C/D read x*y*z on C/D"));
  }

  @Test
  public void badExpressionIsReported(){
    // An unbalanced bracket and an unknown variable q both end in the same message, and the failed
    // search clears TestPassed.
    enter("(x*y");
    press(r.Find);
    assertEquals("bad expression",procedure());
    assertFalse(r.TestPassed);
    enter("q*x");
    press(r.All);
    assertEquals("bad expression",procedure());
  }

  @Test
  public void expressionsAreCommitted(){
    // Only the field's text changes here, so the committed expression must still differ.
    r.tExpression.setText("x/y");
    assertFalse(r.expression.equals("x/y"));
    press(r.tExpression);
    assertEquals("x/y",r.expression);
    assertEquals("analyzing expression    x/y",procedure());
    r.tExpression.setText("sin(x)");
    press(r.Refresh);
    assertEquals("sin(x)",r.expression);
    r.tProcedure.setText("x^2");
    press(r.tProcedure);
    assertEquals("x^2",r.tExpression.getText());
    assertEquals("x^2",r.expression);
    // Each row pairs a transfer button with the expression field it copies from.
    Object[][] transfers = {{r.Transfer1,r.V1expr},{r.Transfer2,r.V2expr},{r.Transfer3,r.V3expr}};
    for (Object[] t : transfers){
      // Cleared before each press so the following assertion proves the press set it.
      r.newExpression = false;
      press(t[0]);
      assertEquals(((java.awt.TextField)t[1]).getText(),r.expression);
      assertTrue(r.newExpression);
    }
  }

  @Test
  public void listsFollowTheCheckedScales(){
    choose(r.whichRule,8);
    printed();
    press(r.List1V);
    String s = printed();
    assertTrue(s.contains(" Scales on Body: C CF A K \n"));
    assertTrue(s.contains(" Scales on Slide: C CI CF CIF \n"));
    // The first and last entries pin the list length: "36:" is present and "37:" absent.
    assertTrue(s.contains("1:  x --- C/D and C/D\n"));
    assertTrue(s.contains("36:  x --- K and K\n"));
    assertFalse(s.contains("37:"));
    press(r.List2V);
    s = printed();
    assertTrue(s.contains("1:  x*y --- C/D, C/D and C/D multiplication \n"));
    assertTrue(s.contains("2:  x/y --- C/D, C/D and C/D division \n"));
    assertTrue(s.contains("128:  "));
    assertFalse(s.contains("129:"));
    press(r.List3V);
    s = printed();
    assertTrue(s.contains("1:  x*z/y --- C/D, C/D, C/D and C/D\n"));
    assertTrue(s.contains("256:  "));
    assertFalse(s.contains("257:"));
  }

  @Test
  public void presetSetsTheBoxes(){
    choose(r.whichRule,3);
    assertEquals("Aristo Scholar",r.mySR.getText());
    String body = "",slide = "";
    // Builds a space-separated list of the checked scale numbers, e.g. "1 2 5 " for the slide.
    for (int i = 1;i<=r.N;i++){
      body = body+(r.body(i) ? i+" " : "");
      slide = slide+(r.slide(i) ? i+" " : "");
    }
    assertEquals("1 5 8 11 12 13 ",body);
    assertEquals("1 2 5 ",slide);
    assertTrue(r.newExpression);
  }

  @Test
  public void boxChangeRestartsTheSearchAndRebuildsSelectedMenus(){
    choose(r.whichRule,8);
    enter("x*y");
    press(r.Find);
    // Unchecking body scale 1 and pressing Find again restarts the search on the remaining scales,
    // so the first combo changes.
    box(r.Body[0],false);
    press(r.Find);
    assertEquals("1: x on CF/DF Index on C/D y on C/D read x*y on CF/DF",procedure());
    box(r.Body[0],true);
    press(r.allScales);
    assertEquals(5,r.V2S1.getItemCount());
    choose(r.V1S1,6);
    choose(r.V1S2,1);
    assertEquals("x^(1/3)",r.V1expr.getText());
    // Changing a box after a preset drops the preset name and, with selected menus shown, adds the
    // newly checked scale to the end of the menu.
    box(r.Body[13],true);
    assertEquals("my Sliderule:",r.mySR.getText());
    assertEquals(6,r.V2S1.getItemCount());
    assertEquals("P",r.V2S1.getItem(5));
  }

  @Test
  public void allScalesButtonSwitchesMenus(){
    choose(r.whichRule,2);
    // The button label names the view it switches to, so it reads "show all scales" while selected
    // scales are shown.
    assertEquals("show all scales",r.allScales.getLabel());
    assertEquals(15,r.V1S1.getItemCount());
    press(r.allScales);
    assertEquals("selected scales",r.allScales.getLabel());
    assertEquals(10,r.V1S1.getItemCount());
    press(r.allScales);
    assertEquals(15,r.V3S4.getItemCount());
  }

  @Test
  public void scaleMenusShowTheTableExpression(){
    choose(r.V1S1,1);
    assertEquals("x",r.V1expr.getText());
    choose(r.V1S2,5);
    assertEquals("x^2",r.V1expr.getText());
    choose(r.V2S1,1);
    choose(r.V2S2,1);
    choose(r.V2S3,1);
    choose(r.V2S4,1);
    assertEquals("x/y",r.V2expr.getText());
    choose(r.V3S1,1);
    choose(r.V3S2,2);
    choose(r.V3S3,1);
    choose(r.V3S4,1);
    assertEquals("x*y*z",r.V3expr.getText());
  }

  @Test
  public void verboseAndInfoNeedAProcedure(){
    press(r.Verbose);
    press(r.info);
    // split with limit -1 keeps a trailing empty part, so the part count minus 1 equals the number
    // of occurrences, here exactly 2.
    assertEquals(2,printed().split(" no procedure has been defined yet",-1).length-1);
    enter("x/y");
    press(r.Find);
    press(r.Verbose);
    String s = printed();
    assertTrue(s.contains(" 2. Align x with y on scale C/D on the slide."));
    assertTrue(s.contains(" 3. Move the hairline over the Index of scale C/D on the slide."));
    press(r.info);
    s = printed();
    assertTrue(s.contains("originalE:=x/y;"));
    assertTrue(s.contains("matchingE:=x/y;"));
    only(1,1,1);
    enter("y/x");
    press(r.Find);
    press(r.Verbose);
    press(r.info);
    s = printed();
    assertTrue(s.contains(" 2. Align y with x on scale C/D on the slide."));
    assertTrue(s.contains("matchingE:=y/x;"));
  }

  @Test
  public void helpAndSyntaxPrint(){
    press(r.Help);
    assertTrue(printed().contains("The file SRE.html also should have come with this software."));
    press(r.Syntax);
    assertTrue(printed().contains(" algebraic expression syntax:"));
  }

  @Test
  public void logsNumberTheRun() throws Exception{
    // Expects pressing Logs to raise the saved run number by one and name the log file after it.
    List<String> saved = Files.readAllLines(Paths.get("runNumber"));
    int run = Integer.parseInt(saved.get(0).trim())+1;
    File log = new File("SRE."+run+".log");
    try{
      press(r.Logs);
      assertTrue(r.Logging);
      assertEquals(""+run,Files.readAllLines(Paths.get("runNumber")).get(0));
      press(r.Help);
      press(r.Logs);
      assertFalse(r.Logging);
      // The log is read only after the second press turns logging off.
      String s = new String(Files.readAllBytes(log.toPath()));
      assertTrue(s.startsWith("logging on SRE."+run+".log"));
      assertTrue(s.contains("The file SRE.html"));
    }finally{
      Files.write(Paths.get("runNumber"),saved);
      log.delete();
    }
  }

  @Test
  public void selfTestPassesAndReportsABrokenRow(){
    rule.main(new String[]{"self"});
    assertTrue(printed().contains("passed self Test"));
    // Corrupts one stored postfix so selfTest must report that row and fail.
    r.expressions2[1][1] = "xy/";
    r.selfTest();
    String s = printed();
    assertTrue(s.contains("1 2 variable expression x*y does not match self"));
    assertTrue(s.contains("failed self Test"));
    assertFalse(r.TestPassed);
  }

  @Test
  public void healKeepsTable1Matching() throws Exception{
    File healed = new File("revisedTable1.data");
    try{
      r.heal1();
      List<String> rows = Files.readAllLines(healed.toPath());
      // Each row k must start with k, and its postfix in field 4 must match table row k at the
      // test values in fields 5 and 6.
      assertEquals(196,rows.size());
      for (int k = 1;k<=196;k++){
        String[] f = rows.get(k-1).split(", ");
        assertEquals(""+k,f[0]);
        assertTrue(r.match1(f[4],k,Double.parseDouble(f[5]),Double.parseDouble(f[6])));
      }
    }finally{
      healed.delete();
    }
  }

  @Test
  public void blankReadsNoData(){
    rule.main(new String[]{"blank"});
    assertEquals("",printed());
  }

  /**
   * Maps BadExpression to "bad" so tests can compare plain strings.
   */
  String postfix(String s){
    try{
      return r.condense(s);
    }catch(BadExpression e){
      return "bad";
    }
  }

  @Test
  public void condenseRewritesNamesBracketsAndMinus(){
    assertEquals("xF",postfix("asinh(x)"));
    assertEquals("xfys+",postfix("sinh(x)+sin(y)"));
    assertEquals("xSyT+",postfix("arcsin(x)+atan(y)"));
    assertEquals("xQyQ*zQ*",postfix("sqrt(x)*Sqrt(y)*SQRT(z)"));
    assertEquals("xExlL+",postfix("EXP(x)+LOG(ln(x))"));
    // ** is a power like ^, so x*y**2 becomes "xy2^*"; curly and square brackets group like round
    // ones.
    assertEquals("xy2^*",postfix("x*y**2"));
    assertEquals("xyz//",postfix("{x/[y/z]}"));
    assertEquals("x#y&*",postfix("x^(1/2)*y**[1/3]"));
    // Unary minus is written as 0 minus its operand.
    assertEquals("0x-",postfix("-x"));
    assertEquals("x0y-*",postfix("x * (-y)"));
    assertEquals("bad",postfix("x*y)+(z"));
    assertEquals("bad",postfix("((x)"));
    assertEquals("bad",postfix("x*w"));
  }

  @Test
  public void checkSyntaxNeedsOneValue(){
    // Empty input, a trailing operator, empty brackets and two values side by side are all
    // rejected.
    assertEquals("bad",postfix(""));
    assertEquals("bad",postfix("x*"));
    assertEquals("bad",postfix("sin()"));
    assertEquals("bad",postfix("x y"));
  }

  @Test
  public void evaluatorsUseDegreesAndBaseTen(){
    // Angles are in degrees: sin 30 gives 0.5 and eval2(1,0,"xT") gives 45, taking the arctangent
    // of 1.
    assertEquals(0.5,r.eval1(30,"xs"),1e-12);
    assertEquals(45,r.eval2(1,0,"xT"),1e-12);
    assertEquals(100,r.eval1(2,"xE"),1e-12);
    assertEquals(3,r.eval1(1000,"xL"),1e-12);
    // (2-3+4)/3 gives 1, so operators apply strictly in postfix order.
    assertEquals(1,r.eval3(2,3,4,"xy-z+3/"),1e-12);
    int k = r.idx1(1,1);
    assertTrue(r.match1("x",k,2,2));
    // 1/0 at x=0 is not finite, so no match.
    assertFalse(r.match1("1x/",k,0,1));
    assertFalse(r.match2("xQy*",r.idx2(1,1,1,0),-1,2,2));
    // idx3(1,1,1,1) holds x*z/y, which gives 2*4/3, not 24, so x*y*z does not match at that point.
    assertFalse(r.match3("xyz**",r.idx3(1,1,1,1),2,3,4,24));
  }

  @Test
  public void tablesAgreeWithTheWording(){
    // Mode 0 of table 2 gives the product and mode 1 the quotient.
    assertEquals("x*y",r.expressions2[r.idx2(1,1,1,0)][0]);
    assertEquals("x/y",r.expressions2[r.idx2(1,1,1,1)][0]);
    assertEquals("x*z/y",r.expressions3[r.idx3(1,1,1,1)][0]);
    assertEquals("x^(1/2)",r.expressions1[r.idx1(5,1)][0]);
    assertEquals("asin(x)",r.expressions1[r.idx1(1,12)][0]);
    assertEquals("EXP(x)",r.expressions1[r.idx1(11,1)][0]);
  }
}
