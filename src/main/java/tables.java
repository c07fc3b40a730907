import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Random;

/**
 * Writes table1.data, table2.data and table3.data from scales.data, in the line formats that
 * loadData() reads. Each line of scales.data after the first is "index, name, label, a, h, g":
 * a value v stands at position a*LOG(h(v)) of the scale, and g is the inverse of h. A row reads
 * its result r from P_target(r) = sum of +-P_k(v_k), so r = g_target(product of h_k(v_k)^e_k)
 * with e_k = +-a_k/a_target. The build runs this after compiling, in the project root.
 */
public class tables{
  /**
   * Scale index 0 is unused in every array here; scales run from 1 to N.
   */
  static int N;
  static int[] num,den; // a_i = num[i]/den[i]
  static String[] h,g;
  static rule r = new rule(false,false);
  /**
   * The fixed seed gives the same test points on every run.
   */
  static Random rand = new Random(1);
  static String comma = ", ";

  public static void main(String[] args) throws Exception{
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("scales.data")));
    N = Integer.parseInt(br.readLine().trim());
    r.N = N;
    num = new int[N+1]; den = new int[N+1];
    h = new String[N+1]; g = new String[N+1];
    for (int i = 1;i<=N;i++){
      String[] f = br.readLine().split(",");
      String[] a = f[3].trim().split("/");
      num[i] = Integer.parseInt(a[0]);
      // A scale factor may be written as a whole number or as "p/q".
      den[i] = (a.length>1) ? Integer.parseInt(a[1]) : 1;
      h[i] = f[4].trim();
      g[i] = f[5].trim();
    }
    br.close();
    PrintWriter bw = new PrintWriter(new FileOutputStream("table1.data"));
    for (int i = 1;i<=N;i++)
      for (int j = 1;j<=N;j++)
        bw.println(r.idx1(i,j)+comma+i+comma+j+comma+row(j,new int[]{i},new int[]{1}));
    bw.close();
    // mode 0: index of the slide on x, hairline on y; mode 1: y under x, read at the index
    bw = new PrintWriter(new FileOutputStream("table2.data"));
    for (int i = 1;i<=N;i++)
      for (int j = 1;j<=N;j++)
        for (int l = 1;l<=N;l++)
          for (int m = 0;m<2;m++)
            bw.println(r.idx2(i,j,l,m)+comma+i+comma+j+comma+l+comma+m+comma
              +row(l,new int[]{i,j},new int[]{1,1-2*m}));
    bw.close();
    // y on the slide aligned with x, hairline on z
    bw = new PrintWriter(new FileOutputStream("table3.data"));
    for (int i = 1;i<=N;i++)
      for (int j = 1;j<=N;j++)
        for (int l = 1;l<=N;l++)
          for (int m = 1;m<=N;m++)
            bw.println(r.idx3(i,j,l,m)+comma+i+comma+j+comma+l+comma+m+comma
              +row(m,new int[]{i,j,l},new int[]{1,-1,1}));
    bw.close();
  }

  /**
   * Displayed expression, postfix and a test point with its result, for the variables x, y, z
   * on the scales in on, added (sign 1) or subtracted (sign -1), read on scale target.
   */
  static String row(int target,int[] on,int[] sign) throws BadExpression{
    String up = "",down = "";
    for (int k = 0;k<on.length;k++){
      // The exponent of factor k is e_k = sign*a_k/a_target = sign*(num_k/den_k)/(num_t/den_t).
      // For example, a_k = 1 and a_target = 1/2 give p = 2, q = 1, so the factor appears as f^2.
      int p = sign[k]*num[on[k]]*den[target];
      int q = den[on[k]]*num[target];
      // The sign is moved into p so that q stays positive for gcd and for the "^(p/q)" text.
      if (q<0){ p = -p; q = -q; }
      // A negative exponent is written as a division by the factor instead of as a negative power.
      boolean down1 = p<0;
      int d = gcd(Math.abs(p),q);
      p = Math.abs(p/d); q = q/d;
      String f = h[on[k]].replace("x","xyz".substring(k,k+1));
      // Brackets go around a compound h only when a power or a division is about to be applied to
      // it.
      if ((p!=1 || q!=1 || down1) && (f.contains("+") || f.contains("-") || f.contains("*")
          || f.contains("/") || f.contains("^")))
        f = "("+f+")";
      if (q!=1)
        f = f+"^("+p+"/"+q+")";
      else if (p!=1)
        f = f+"^"+p;
      if (down1)
        down = down+"/"+f;
      else
        up = up+(up.equals("") ? "" : "*")+f;
    }
    // With no factor in the numerator the product starts with "1", as in "1/y".
    String product = (up.equals("") ? "1" : up)+down;
    // The brackets make g's power apply to the whole product. A one-character product needs none.
    if (g[target].contains("x^") && product.length()>1)
      product = "("+product+")";
    String shown = g[target].replace("x",product);
    String rpn = r.condense(shown);
    String s = shown+comma+rpn;
    double[] v = point(rpn,on.length);
    for (int k = 0;k<v.length;k++)
      s = s+comma+v[k];
    return s;
  }

  static int gcd(int a,int b){
    return (b==0) ? a : gcd(b,a%b);
  }

  /**
   * Searches random points in the manner of heal1, heal2 and heal3: positive values below 2
   * first, then both signs in a widening range. Returns the variables and the result at the
   * first point where the result is finite and non-zero and the second point of the match checks
   * is finite too.
   */
  static double[] point(String rpn,int vars){
    // The first n/100 = 200 tries draw values in [0,2); later tries draw both signs.
    int n = 20000;
    double[] v = new double[vars+1];
    for (int k = 0;k<n;k++){
      // the range widens to +-361, so angles up to 90 degrees come early; the product of two
      // random numbers keeps values near 0 likely
      double range = 1.0+360.0*k/n;
      for (int i = 0;i<vars;i++){
        v[i] = rand.nextDouble()*2.0;
        if (k>=n/100)
          v[i] = (2*rand.nextDouble()-1)*rand.nextDouble()*range;
      }
      double w = value(rpn,vars,v[0],v[1],(vars>2) ? v[2] : 0);
      if (r.nan(w) || w==0)
        continue;
      if (!r.nan(value(rpn,vars,1.11*v[0],0.89*v[1],(vars>2) ? 1.08*v[2] : 0))){
        v[vars] = w;
        return v;
      }
    }
    // If no point is found, the result slot v[vars] is still 0.
    r.write(" no test point for "+rpn);
    return v;
  }

  static double value(String rpn,int vars,double x,double y,double z){
    if (vars==1)
      return r.eval1(x,rpn);
    if (vars==2)
      return r.eval2(x,y,rpn);
    return r.eval3(x,y,z,rpn);
  }
}
