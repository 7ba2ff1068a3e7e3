/*
 * Checks that ComputingUnit evaluates question text with ×, ÷, parentheses, squares, roots and
 * sin, cos and tan. Its string answer is parsed as a double and compared within 1e-9.
 */
package dranerio.service.MultipleChoiceGenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ComputingUnitTest {
    private static double answer(String question) {
        return Double.parseDouble(new ComputingUnit(question).getAnswer());
    }

    @Test
    void fourOperationsFollowPrecedenceAndParentheses() {
        assertEquals(14, answer("2 + 3 × 4"), 1e-9);
        assertEquals(20, answer("(2 + 3) × 4"), 1e-9);
        assertEquals(15, answer("20 - 8 ÷ 4 - 3"), 1e-9);
        assertEquals(2, answer("12 ÷ (5 - 2) ÷ 2"), 1e-9);
        // × and ÷ bind first and run left to right: (6 + 90) ÷ 4 = 24, then × 4 = 96, and 100 - 96
        // = 4.
        assertEquals(4, answer("100 - (6 + 90) ÷ 4 × 4"), 1e-9);
        assertEquals(-4, answer("3 - (2 + 5)"), 1e-9);
    }

    @Test
    void squaresAndRoots() {
        assertEquals(13, answer("3² + √16"), 1e-9);
        assertEquals(15, answer("(1 + 2²) × √9"), 1e-9);
        assertEquals(Math.sqrt(2) * 10, answer("√2 × 10"), 1e-9);
    }

    @Test
    void trigonometricFunctionsTakeRadians() {
        assertEquals(3, answer("(cos(0) + 5) ÷ 2"), 1e-9);
        assertEquals(14, answer("2 × (7 - tan(0))"), 1e-9);
        // The argument is evaluated first and taken as radians, so sin(2²) is sin(4), about
        // -0.757.
        assertEquals(2 * Math.sin(4), answer("sin(2²) × 2"), 1e-9);
        assertEquals(Math.cos(3) + 1, answer("cos(√9) + 1"), 1e-9);
    }
}
