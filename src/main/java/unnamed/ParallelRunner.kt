package unnamed

object ParallelRunner {
  // Runs every collected action; the first failure is thrown at the end with later ones suppressed into it.
  suspend fun collectAll(jobs: List<Any?>, runner: TaskRunner) {
    val actions = ArrayList<suspend () -> Any?>()
    runner.run(ActionCollector(jobs, actions, null))
    var firstFailure: Throwable? = null
    for (action in actions) {
        try {
            action()
        } catch (e: Throwable) {
            if (firstFailure == null) {
                firstFailure = e
            } else {
                firstFailure.addSuppressed(e)
            }
        }
    }
    if (firstFailure != null) {
        throw firstFailure
    }
  }

}
