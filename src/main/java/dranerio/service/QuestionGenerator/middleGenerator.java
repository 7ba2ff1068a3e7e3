/*
 * Builds a middle-school question: random operands joined by preForOper, then add_squs adds at
 * least one square or root and addParen may group operands; no trigonometric functions are
 * applied.
 */
package dranerio.service.QuestionGenerator;

public class middleGenerator extends QuestionGenerator {
    public middleGenerator() {
        super("初中");
    }
    
    @Override
    public String generateQuestion(){
        // 生成2到5个数字的随机题目
        int operandCount = random.nextInt(4) + 2;  // 2到5个数字
        int[] operands = new int[operandCount];
        for (int i = 0; i < operandCount; i++) {
            operands[i] = random.nextInt(100) + 1;  // 1到100的随机数
        }
        String question = preForOper(operands);
        //随机增加平方符号
        question = add_squs(question);
        //不含三角函数
        
        //随机增加括号
        question = addParen(question);
        return question;
    }
}
