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
    final int lifetime;
    final JobTrigger trigger;
    final boolean replaceCurrent;
    final RetryStrategy retryStrategy;
    final int[] constraints;

    Job(String service, String tag, boolean recurring, int lifetime, JobTrigger trigger,
            boolean replaceCurrent, RetryStrategy retryStrategy, int[] constraints) {
        this.service = service;
        this.tag = tag;
        this.recurring = recurring;
        this.lifetime = lifetime;
        this.trigger = trigger;
        this.replaceCurrent = replaceCurrent;
        this.retryStrategy = retryStrategy;
        this.constraints = constraints;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Builds a {@link Job}. Defaults: not recurring, {@link Lifetime#UNTIL_NEXT_BOOT}, a window
     * of 0..30 s, no replacing, {@link RetryStrategy#DEFAULT_EXPONENTIAL}, no constraints.
     */
    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];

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
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /** Recorded only: the stand-in ignores constraints (see {@link Constraint}). */
        public Builder setConstraints(int... constraints) {
            this.constraints = constraints == null ? new int[0] : constraints.clone();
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
            return new Job(service.getName(), tag, recurring, lifetime, trigger, replaceCurrent,
                    retryStrategy, constraints.clone());
        }
    }
}
