package fleet.util.async

import kotlinx.coroutines.Job

/**
 * Runs [block], then cancels this job whichever way [block] ends.
 */
inline fun <T> Job.use(block: (Job) -> T): T {
  try {
    return block(this)
  }
  finally {
    cancel()
  }
}
