/*
 * Checks the three stage generators and MultipleChoiceGenerator. Stage output is sampled 200 times
 * against symbol rules. Each multiple-choice list must have four lettered options with the
 * computed answer under exactly the recorded letter. The console demo is run with System.out
 * captured.
 */
package dranerio.service.MultipleChoiceGenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import dranerio.model.User;
import dranerio.service.QuestionGenerator.PrimaryGenerator;
import dranerio.service.QuestionGenerator.highGenerator;
import dranerio.service.QuestionGenerator.middleGenerator;

class QuestionsAndChoicesTest {
    /**
     * String.matches must match the whole text, so the leading and trailing .* make this a test
     * for any of the three function names appearing anywhere.
     */
    private static final String FUNCTIONS = ".*(sin|cos|tan).*";

    @Test
    void eachStageAsksOnlyWhatItAllows() {
        PrimaryGenerator primary = new PrimaryGenerator();
        middleGenerator middle = new middleGenerator();
        highGenerator high = new highGenerator();
        for (int i = 0; i < 200; i++) {
            String p = primary.generateQuestion();
            assertFalse(p.contains("²") || p.contains("√") || p.matches(FUNCTIONS), p);

            String m = middle.generateQuestion();
            assertTrue(m.contains("²") || m.contains("√"), m);
            assertFalse(m.matches(FUNCTIONS), m);

            String h = high.generateQuestion();
            assertTrue(h.matches(FUNCTIONS), h);
        }
    }

    /**
     * Each value is set as the user's type, so all three school stages are covered.
     */
    @ParameterizedTest
    @ValueSource(strings = {"小学", "初中", "高中"})
    void choicesHoldTheComputedAnswerOnlyUnderTheCorrectLetter(String stage) {
        User user = new User();
        user.setType(stage);
        MultipleChoiceGenerator generator = new MultipleChoiceGenerator(30, user);

        String[] questions = generator.GetQuestionList();
        // Putting all 30 questions in a set proves that none repeats.
        assertEquals(30, new HashSet<>(Arrays.asList(questions)).size());
        for (int i = 0; i < questions.length; i++) {
            // Options are separated by exactly three spaces and read like "A.value"; substring(2)
            // drops the letter and the dot.
            String[] options = generator.GetChoiceList()[i].split(" {3}");
            assertEquals(4, options.length);
            // The answer is compared in two-decimal form, so "2.5" becomes "2.50". A wrong option
            // that equals it after rounding also fails the test.
            String correct = String.format("%.2f", Double.parseDouble(generator.GetAnswerList()[i]));
            for (int j = 0; j < 4; j++) {
                String letter = String.valueOf((char) ('A' + j));
                assertTrue(options[j].startsWith(letter + "."), options[j]);
                String value = options[j].substring(2);
                if (letter.equals(generator.GetCorrectAnswerNo()[i])) {
                    assertEquals(correct, value, questions[i]);
                } else {
                    assertFalse(value.equals(correct), questions[i] + " " + generator.GetChoiceList()[i]);
                }
            }
        }
    }

    @Test
    void consoleTryOutPrintsTenQuestions() {
        // System.out is swapped for a UTF-8 buffer so the Chinese labels can be counted. The
        // finally block restores it even when main throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MultipleChoiceGeneratorTest.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        String output = printed.toString(StandardCharsets.UTF_8);
        assertEquals(10, output.lines().filter(line -> line.startsWith("题目 ")).count());
        assertEquals(10, output.lines().filter(line -> line.startsWith("答案: ")).count());
    }
}
