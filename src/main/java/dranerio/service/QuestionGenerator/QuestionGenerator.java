/*
 * Shared machinery for building random math questions as text. A subclass fills an int array,
 * calls preForOper to get a space-separated string such as "12 + 7 × 3", then passes it through
 * any of add_squs, add_sins and addParen. Each of those splits on single spaces, rewrites number
 * tokens and rejoins with single spaces, so the spacing set by preForOper must survive every step.
 * Check_num tells numbers from operators, and all steps draw from one per-instance Random.
 */
package dranerio.service.QuestionGenerator;

import java.util.Random;

public abstract class QuestionGenerator {
    protected Random random = new Random();
    /**
     * Grade-level label returned by getType, set once by a constructor.
     */
    protected String type;
    public abstract String  generateQuestion();
    public String getType() {
        return type;
    }
    /**
     * The no-arg form gives the label 无; both constructors are package-private, so only classes in
     * this package can call them from a subclass.
     */
    QuestionGenerator(){
        this.type="无";
    }
    QuestionGenerator(String Type){
        this.type=Type;
    }
    /**
     * Needs at least one operand, since operands[0] is read unconditionally. Example: {4, 9} with
     * operator index 2 gives "4 × 9"; n operands always give 2n-1 tokens.
     */
    protected String preForOper(int[] operands) {
        StringBuilder question = new StringBuilder();
        String[] operators={"+","-","×","÷"};
        
        // 添加第一个数字
        question.append(operands[0]);
        
        // 随机组合运算符和后续数字
        for (int i = 1; i < operands.length; i++) {
            String op = operators[random.nextInt(operators.length)];
            question.append(" ").append(op).append(" ").append(operands[i]);
        }
        return question.toString();
    }
    /**
     * Any token that is not exactly one of the four operator symbols counts as a number, so
     * decorated tokens such as "sin(5)" or "√5" count too; subclass operands are 1 to 100, so no
     * token carries a minus sign.
     */
    protected  boolean Check_num(String expression){
        if(!expression.equals("+")&&!expression.equals("-")&&!expression.equals("×")&&!expression.equals("÷")){
            return true;
        }
        else{return false;}
    }
    protected String addParen(String expression) {
        String[] parts = expression.split(" ");
        StringBuilder result = new StringBuilder();
        // True while a left parenthesis is written but its right one is not; at most one pair is
        // open at a time.
        boolean r_paren_needed=false;

        for (int i = 0; i < parts.length; i++) {
            if(Check_num(parts[i])){
                // 检查当前是否有未闭合的括号
                if(r_paren_needed==false){
                    // 剩余操作数至少为2且随机决定才添加左括号
                    if (i <= parts.length - 3 && random.nextBoolean()) {
                        result.append("(");
                        r_paren_needed=true;
                    }

                    result.append(parts[i]);
                }
                else{
                    result.append(parts[i]);
                    // 随机决定是否闭合括号
                    if(!random.nextBoolean()){result.append(")");
                    r_paren_needed=false;}
                }
            } 
            
            else {
                result.append(parts[i]);
            }
            if(i<parts.length-1){
                result.append(" ");
            }


        }
        // 末尾仍未闭合的括号在此闭合
        if (r_paren_needed == true) {
            result.append(")");
            r_paren_needed = false;
        }
       
        return result.toString();
    }
    /**
     * Gives at least one square or root when the last token is a number, as preForOper output is:
     * the chance per number is 0.7 until one is placed, then 0.3, and the last number is forced if
     * none was placed yet. The square is appended after the digits and the root put before them,
     * at equal odds.
     */
    protected String add_squs(String expression) {
        String[] parts = expression.split(" ");
        StringBuilder result = new StringBuilder();
        boolean has_squs=false;
       
        for (int i = 0; i < parts.length; i++) {
            if(Check_num(parts[i])){
                // 尚未出现平方或开方时提高概率，且最后一个数字必须保证至少出现一次
                double Thres=0.3;
                if(has_squs==false){Thres=0.7;}

                if (random.nextDouble()<Thres||(i==parts.length-1&&has_squs==false)) {
                    if(random.nextBoolean()){
                        result.append(parts[i]);
                        result.append("²");
                    has_squs=true;
                    }
                    else{
                        result.append("√");
                        result.append(parts[i]);
                        has_squs=true;
                    }
                }
                else{
                    result.append(parts[i]);
                }
            } 
            
            else {
                result.append(parts[i]);
            }
            if(i<parts.length-1){
                result.append(" ");
            }

        }
        
       
        return result.toString();
    }
    /**
     * Wraps number tokens in sin, cos or tan chosen uniformly, at chance 0.8 until the first wrap
     * and 0.4 after, forcing the last token if none was wrapped; run after add_squs, a token like
     * "√9" can become "cos(√9)".
     */
    protected String add_sins(String expression){
        String[] parts = expression.split(" ");
        StringBuilder result = new StringBuilder();
        String[] functions={"sin","cos","tan"};
        boolean has_func=false;
        for(int i=0;i<parts.length;i++){
            double Thres=0.4;
            if(has_func==false){Thres=0.8;}
            if(Check_num(parts[i])){
                if(random.nextDouble()<Thres||(i==parts.length-1&&has_func==false)){
                    String func=functions[random.nextInt(functions.length)];
                    result.append(func).append("(").append(parts[i]).append(")");
                    has_func=true;
                }
                else{
                    result.append(parts[i]);
                }

            }
            else{
                result.append(parts[i]);
            }
            if(i<parts.length-1){
                result.append(" ");
            }
        
        }
        return result.toString();
    }
}
