package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: a job description,
 * made with {@link FirebaseJobDispatcher#newJobBuilder()} and handed to
 * {@link FirebaseJobDispatcher#mustSchedule(Job)}. Immutable.
 */
public final class Job implements JobParameters {

    final String service;
    final String tag;
    final boolean recurring;
    final JobTrigger trigger;
    final RetryStrategy retryStrategy;

    Job(String service, String tag, boolean recurring, JobTrigger trigger, RetryStrategy retryStrategy) {
        this.service = service;
        this.tag = tag;
        this.recurring = recurring;
        this.trigger = trigger;
        this.retryStrategy = retryStrategy;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Builds a {@link Job}. Defaults: not recurring, a window of 0..30 s,
     * {@link RetryStrategy#DEFAULT_EXPONENTIAL}. A job always replaces the one with its tag, and
     * its lifetime and constraints are ignored: its alarm does not survive a reboot, and it runs
     * whatever the network or charging state.
     */
    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        /**
         * @throws IllegalArgumentException when the service, tag or trigger is missing, or a
         *         recurring job has an empty window (it would run without pause)
         */
        public Job build() {
            if (service == null || tag == null || tag.isEmpty() || trigger == null
                    || retryStrategy == null) {
                throw new IllegalArgumentException("a job needs a service, a tag and a trigger");
            }
            if (recurring && trigger.windowEnd == 0) {
                throw new IllegalArgumentException("a recurring job needs a window end above 0");
            }
            return new Job(service.getName(), tag, recurring, trigger, retryStrategy);
        }
    }
}
