/*
 * Evaluates a space-separated arithmetic question and returns its value as a decimal string.
 * getAnswer first calls SplitAndChange, which splits parentheses off tokens and replaces
 * square-root, squared and sin/cos/tan tokens with their computed values, rewriting expression.
 * Compute then scans the tokens using the numbers and operators stacks, reducing by precedence and
 * at each closing parenthesis, and CulWithoutPriority folds what is left. getAnswer rewrites
 * expression and leaves the stacks as they end, so each instance serves one evaluation, and
 * MultipleChoiceGenerator builds a new one for each call.
 */
package dranerio.service.MultipleChoiceGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ComputingUnit {
    String expression;
    /**
     * Operands are kept as strings, and every intermediate result is pushed back as String.valueOf
     * of a double, such as "8.0".
     */
    Stack<String> numbers = new Stack<>();
    Stack<String> operators = new Stack<>();

    ComputingUnit(String Question){
        expression = Question;
    }

    /**
     * Each token must be non-empty, since its first and last characters are read.
     */
    private void SplitAndChange()
    {
        String[] split = expression.split(" ");
        // Parentheses must be standalone tokens before the scan below and before Compute, which
        // recognises only the exact tokens "(" and ")".
        split=separateParentheses(split);
        for(int i=0;i<split.length;i++)//特殊运算符操作
        {
            // Root is tested before square, so a token carrying both marks goes down the root
            // branch only.
            if(split[i].charAt(0)=='√')
            {
                String StrNum = split[i].substring(1);//获取根号后面的数字

                double num = Math.sqrt(Double.parseDouble(StrNum));//计算根号结果
                split[i]=String.valueOf(num);
            }
            else if(split[i].charAt(split[i].length()-1) == '²')
            {
                String StrNum = split[i].substring(0, split[i].length() - 1);//获取平方前的数字

                double result = Math.pow(Double.parseDouble(StrNum),2) ;//计算平方结果
                split[i]=String.valueOf(result);
            }
            else if(split[i].charAt(0)=='s'|| split[i].charAt(0)=='c' || split[i].charAt(0)=='t')
            {
                // Trig tokens take the text between the first "(" and the first ")". For "sin(√4)"
                // that is "√4", which SquOrRoot turns into "2.0", so the token becomes the string
                // of Math.sin(2.0).
                int index= split[i].indexOf(')');//获取右括弧的位置
                int index2= split[i].indexOf('(');//获取左括弧的位置
                String StrNum =split[i].substring(index2+1, index);//获取括弧中的内容

                double num = Double.parseDouble(SquOrRoot(StrNum));//处理括弧内的平方或根号
                double result=getFunc(split[i].charAt(0),num);

                split[i]=String.valueOf(result);
            }
        }
        expression= String.join(" ", split);// 用空格连接数组中的元素
    }

    /**
     * Splits one leading "(" or one trailing ")" off each token, so "(3" becomes "(" and "3", and
     * "4)" becomes "4" and ")". A trig token keeps its own closing parenthesis, and only when it
     * ends in "))" is the outer one split off, so "cos(1))" becomes "cos(1)" and ")". Tokens with
     * no parenthesis are copied as they are.
     */
    public String[] separateParentheses(String[] originalArray) {
        List<String> result = new ArrayList<>();

        for (String item : originalArray) {
            if (item.startsWith("(") && item.length() > 1) {
                // 处理开头的左括号
                result.add("(");
                result.add(item.substring(1).trim());
            } else if (item.endsWith(")") && item.length() > 1 && !(item.charAt(0) == 's' || item.charAt(0) == 'c' || item.charAt(0) == 't')) {
                // 处理结尾的右括号，并且不是三角函数
                result.add(item.substring(0, item.length() - 1).trim());
                result.add(")");
            } else if ((item.charAt(0) == 's' || item.charAt(0) == 'c' || item.charAt(0) == 't') && item.endsWith(")") && item.charAt(item.length() - 2) == ')') {
                // 处理三角函数开头和结尾的括号
                result.add(item.substring(0, item.length() - 1).trim());
                result.add(")");
            } else {
                // 正常情况，直接添加到结果列表中
                result.add(item);
            }
        }

        // 将List<String>转换为String[]
        return result.toArray(new String[0]);
    }


    /**
     * Handles one root or square mark inside a trig argument; any other text is returned unchanged
     * for the caller to parse.
     */
    private String SquOrRoot(String StrNum){
        if (StrNum.charAt(0) == '√')
        {
            return String.valueOf(Math.sqrt(Double.parseDouble(StrNum.substring(1))));
        }
        else if (StrNum.charAt(StrNum.length()-1) ==  '²')
        {
            return String.valueOf(Math.pow(Double.parseDouble(StrNum.substring(0, StrNum.length()-1)),2));
        }
        else return StrNum;
    }

    /**
     * The argument is in radians, as Math.sin, Math.cos and Math.tan expect; any other letter
     * yields 0.
     */
    private double getFunc(char func,double num)
    {
        switch (func)
        {
            case'c':return Math.cos(num);
            case's':return Math.sin(num);
            case't':return Math.tan(num);
            default:return 0;
        }
    }

    /**
     * An operator is pushed directly when the stack is empty, when its top is "(", or when a × or
     * ÷ arrives over a stacked + or -. Anything else first reduces the top operator via
     * CulAndPushOperator, which calls back here. Outside each "(" the stack therefore holds at
     * most a + or - under a × or ÷, which keeps equal-precedence operators evaluated left to
     * right.
     */
    private void priority(String operator)
    {
        if(!operators.isEmpty() && !operators.peek().equals("("))
        {
            if((operators.peek().equals("+") || operators.peek().equals("-"))
                && (operator.equals("×") || operator.equals("÷")))
            {
                operators.push(operator);
            }
            else{
                CulAndPushOperator(operator);
            }
        }
        else{
            operators.push(operator);
        }
    }

    /**
     * The right operand is popped first, so num2 is the left one and 7 - 2 gives 5.0, not -3.0.
     */
    private void CulAndPushOperator(String operator)
    {
        String num1 = numbers.pop();
        String num2 = numbers.pop();
        String operator1 = operators.pop();

        String result = SingleCul(num2,operator1,num1);
        numbers.push(result );
        // 继续与栈中剩余运算符比较优先级后再入栈
        priority(operator);
    }

    /**
     * Example "3 + 4 × 2 - 1": × is stacked above +, then - reduces 4 × 2 to 8.0 and 3 + 8.0 to
     * 11.0 before it is pushed, and the final fold gives 10.0.
     */
    private String Compute() {
        String[] split= expression.split(" ");
        for(int i=0;i<split.length;i++){
            if(split[i].equals("+")||split[i].equals("-")||split[i].equals("×")||split[i].equals("÷")||split[i].equals("(") )//对算式中有括号,四则运算符设置分类操作
            {
                if(split[i].equals("("))
                {
                    operators.push(split[i]);
                }
                else{
                    priority(split[i]);
                }
            }
            else {//存储数字
                // Parentheses must be balanced: a ")" with no "(" below it empties the operators
                // stack, and peek then throws EmptyStackException.
                if(split[i].equals(")"))//对括号优先级操作的处理
                {
                    String tempResult = numbers.pop();
                    while(!operators.peek().equals("("))
                    {
                        String operator = operators.pop();
                        String num1 = numbers.pop();
                        // Folds right to left inside the parentheses. Given the precedence rule
                        // above, at most a + or - under a × or ÷ is waiting, so the result still
                        // matches left-to-right evaluation.
                        tempResult = SingleCul(num1,operator,tempResult);
                    }
                    if(operators.peek().equals("("))  operators.pop();
                    numbers.push(tempResult);
                }
                else{
                    numbers.push(split[i]);
                }
            }
        }
        return CulWithoutPriority();
    }

    /**
     * Folds the remaining stacks from the top down, combining the next number below with the
     * running result; an empty numbers stack yields "0".
     */
    private String CulWithoutPriority()
    {
        if(numbers.isEmpty()) return "0";
        String  result = numbers.pop();
        while (!operators.isEmpty() && !numbers.isEmpty()) {
            String num1 = numbers.pop();
            String operator = operators.pop();
            result  = SingleCul(num1,operator,result);
        }
        return result;
    }

    public String getAnswer() {
        this.SplitAndChange();
        return this.Compute();
    }

    /**
     * Only the first whitespace-separated piece of each operand is parsed. Division by zero yields
     * Infinity or NaN rather than an exception, which MultipleChoiceGenerator checks for. An
     * unrecognised operator returns the left operand's value unchanged.
     */
    private String SingleCul(String nowResult,String operator,String num)
    {
        String cleanNowResult = nowResult.trim().split("\\s+")[0];
        String cleanNum = num.trim().split("\\s+")[0];

        Double result = Double.parseDouble(cleanNowResult);
        switch(operator)
        {
            case"+":
                result = result+Double.parseDouble(cleanNum);
                break;
            case"-":
                result = result-Double.parseDouble(cleanNum);
                break;
            case"×":
                result= result*Double.parseDouble(cleanNum);
                break;
            case"÷":
                result = result/Double.parseDouble(cleanNum);
                break;
        }
        return String.valueOf(result);
    }
}
