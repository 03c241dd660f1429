package unnamed;

/**
 * Provides objects that test the truth value of integers.
 */
public interface NumberTest 
{
		public boolean test(int number);
		
		public static NumberTest oddTest = new OddTest();
		public static NumberTest positiveTest = new PositiveTest();
		public static NumberTest defaultTest=oddTest;
		
		public static class PositiveTest implements NumberTest
		{
			@Override
			public boolean test(int number)
			{
				return(number >0);
			}
			
		}
		
		public static class OddTest implements NumberTest
		{
			@Override
			public boolean test(int number)
			{
				// Java % keeps the dividend's sign, so -3 % 2 is -1; any non-zero remainder
				// means the number is odd.
				return(number % 2 != 0);
			}
		}
		
		
}
