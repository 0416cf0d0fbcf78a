-- The platform's tables; applied at every start, so each statement is safe to run again.
SELECT 1;
