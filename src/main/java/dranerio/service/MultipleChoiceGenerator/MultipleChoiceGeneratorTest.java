/*
 * Prints a ten-question primary-school quiz to standard output, giving for each question its text,
 * its computed answer and its four options, one per line.
 */
package dranerio.service.MultipleChoiceGenerator;

import dranerio.model.User;

public class MultipleChoiceGeneratorTest {

    public static void main(String[] args) {
        // 创建一个测试用户
        User testUser = new User();
        // "小学" makes MultipleChoiceGenerator pick PrimaryGenerator.
        testUser.setType("小学");
        
        // 设置要生成的题目数量
        int questionCount = 10;
        
        // 创建选择题生成器
        MultipleChoiceGenerator generator = 
                new MultipleChoiceGenerator(questionCount, testUser);
        
        // 获取生成的题目
        String[] questions = generator.GetQuestionList();
        // Answers are unrounded strings such as "10.0", while the options show two decimals.
        String[] answers = generator.GetAnswerList();
        String[] choices = generator.GetChoiceList();
        
        // 显示生成的题目
        System.out.println("=== 数学题目生成测试 ===");
        System.out.println("用户类型: " + testUser.getType());
        System.out.println("生成题目数量: " + questionCount);
        System.out.println();
        
        for (int i = 0; i < questions.length; i++) {
            System.out.println("题目 " + (i + 1) + ": " + questions[i]);
            System.out.println("答案: " + answers[i]);
            System.out.println("选项:");
            // Splits on the three-space separator used when the options were joined, giving four
            // entries.
            String[] choiceArray = choices[i].split("   ");
            for (int j = 0; j < choiceArray.length; j++) {
                System.out.println("  " + choiceArray[j]);
            }
            System.out.println("----------------------------------------");
        }
    }
}
