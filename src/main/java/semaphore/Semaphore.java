package semaphore;

import kotlin.coroutines.Continuation;

/**
 * Semaphore interface
 * 
 */
public interface Semaphore {

	/**
	 * Acquires a permit.
	 * 
	 * @param continuation continuation that receives the result
	 * 
	 * @return the result of the acquisition
	 */
	public Object acquire(Continuation continuation);

	/**
	 * Acquires a permit if one is available.
	 * 
	 * @return <b>true</b> if a permit was acquired;
	 * 		   <b>false</b> otherwise
	 */
	public boolean tryAcquire();

	/**
	 * @return the number of permits still
	 * 		   available
	 */
	public int getAvailablePermits();

	/**
	 * Releases a permit.
	 */
	public void release();
}
